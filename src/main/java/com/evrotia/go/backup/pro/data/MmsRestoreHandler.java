/*
 * Turns MmsRestorer's messages into entry updates on the restore thread. Codes 8194 and 8196
 * finish the entry as a success and 8199 as a failure. Code 8197 only sets cancelled, so the later
 * finish reports a cancellation. Progress is split: 8195 messages fill 0 to 0.7 and 8201 messages
 * fill 0.7 to 1.0, each forwarded for item 1, every fifth item and the last item.
 */
package com.evrotia.go.backup.pro.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrotia.go.backup.pro.R;

public class MmsRestoreHandler extends Handler {
	final MmsRestoreEntry restoreEntry;

	public MmsRestoreHandler(MmsRestoreEntry restoreEntry, Looper looper) {
		super(looper);
		this.restoreEntry = restoreEntry;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8194:
			restoreEntry.onRestoreFinished(true);
			break;
		case 8195:
			if (restoreEntry.callback != null
				&& (msg.arg1 % 5 == 0 || msg.arg1 == 1 || msg.arg1 == msg.arg2)) {	// 每插入5条更新一次
				String message = restoreEntry.context != null ?
						restoreEntry.context.getString(R.string.msg_inserting, msg.arg1, msg.arg2) : "";
				// For example, arg1 5 of 20 gives 4 × 0.7 / 20 = 0.14, and the last item, 20 of
				// 20, gives 0.665.
				restoreEntry.callback.onEntryUpdate(((msg.arg1 - 1)) * 0.7f / msg.arg2, restoreEntry, message, null);
			}
			
			break;
		case 8201:
			if (restoreEntry.callback != null
				&& (msg.arg1 % 5 == 0 || msg.arg1 == 1 || msg.arg1 == msg.arg2)) {	// 每5条更新一次
				String message = restoreEntry.context != null ?
						restoreEntry.context.getString(R.string.msg_mms_updating_msm_conversation, msg.arg1, msg.arg2) : "";
				// For example, arg1 10 of 20 gives 0.7 + 0.5 × 0.3 = 0.85, and arg1 equal to arg2
				// gives 1.0.
				restoreEntry.callback.onEntryUpdate(0.7f + ((float)msg.arg1 / 
						msg.arg2) * 0.3f, restoreEntry, message, null);
			}
			break;
		case 8199:
			restoreEntry.onRestoreFinished(false);
			break;
		case 8196:
			restoreEntry.onRestoreFinished(true);
			break;
		case 8197:
			// Only flags the cancellation; onRestoreFinished reads the flag when the finish
			// message arrives.
			restoreEntry.cancelled = true;
			break;
		default:
			break;
		}

	}

}
