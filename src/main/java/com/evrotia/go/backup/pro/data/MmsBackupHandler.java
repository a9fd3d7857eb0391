/*
 * Dispatches MmsBackup's messages on the entry's worker thread. Code 4098 finishes the entry as a
 * success, and 4100 and 4102 finish it as a failure. Code 4099 carries progress.
 */
package com.evrotia.go.backup.pro.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MmsBackupHandler extends Handler {
	final MmsBackupEntry backupEntry;
	
	public MmsBackupHandler(MmsBackupEntry backupEntry, Looper looper) {
		super(looper);
		this.backupEntry = backupEntry;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4098:
			backupEntry.notifyResult(true);
			break;
		case 4099:
			// Progress is forwarded only for the first item, the last item and every tenth item.
			// For example, arg1 20 of 57 gives 20/57 ≈ 0.35.
			if (backupEntry.callback != null 
				&& (msg.arg1 == 0 || msg.arg1 == msg.arg2 || msg.arg1 % 10 == 0)) {	// arg1为当前条数，arg2为总条数
				backupEntry.callback.onEntryUpdate(msg.arg1 / (float)msg.arg2, 
													backupEntry, msg.arg1, msg.arg2);
			}
			// totalCount is updated on every progress message, even when the update is not
			// forwarded.
			backupEntry.totalCount = msg.arg2;
			break;
		case 4100:
			backupEntry.notifyResult(false);
			break;
		case 4102:
			backupEntry.notifyResult(false);
			break;
		default:
			break;
		}

	}

}
