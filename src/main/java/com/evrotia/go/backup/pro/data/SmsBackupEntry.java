/*
 * Runs an SMS backup on a private HandlerThread and records its result in the backup database.
 * backup() builds a BackupRequest aimed at backupPath + "sms.dat" and hands it to SmsBackupWriter.
 * Progress and end messages come back on the thread's looper. The handler forwards progress to the
 * callback. On the first end message it calls notifyResult, which writes the data row, sets the
 * state and reports done, and then the handler stops the looper.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.sms.BackupRequest;
import com.evrotia.go.backup.pro.sms.SmsBackupWriter;

/**
 * Backs up the SMS into sms.dat (SmsBackupWriter, encrypted with the backup tag) and writes the
 * mimetype=2 row (file name, count). The writer's messages arrive on a HandlerThread of this entry,
 * as with MmsBackupEntry.
 */
public class SmsBackupEntry extends BaseBackupEntry {
	/**
	 * Used only by getDescription, so it may be null as long as no label is needed.
	 */
	private Context context;
	private ProgressCallback callback;
	private BackupEntryOptions backupInfo;
	/**
	 * Total from the last progress message, written as the count in the data row; stays 0 if no
	 * progress message arrives before success.
	 */
	private int totalCount;

	public SmsBackupEntry(Context cxt) {
		context = cxt;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof BackupEntryOptions) || callback == null) {
			return false;
		}
		backupInfo = (BackupEntryOptions) dataInfo;
		this.callback = callback;
		// Each call starts a new thread; it lives until an end message quits its looper.
		final HandlerThread workThread = new HandlerThread("smsBackupThreadName");
		workThread.start();
		BackupRequest request = new BackupRequest();
		request.path = backupInfo.backupPath + "sms.dat";
		request.encrypt = true;
		request.key = BackupConstants.getBackupTag();
		request.handler = new Handler(workThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Progress: arg1 messages done out of arg2, so arg1=30 and arg2=120 report 0.25.
				case 4099:
					totalCount = msg.arg2;
					SmsBackupEntry.this.callback.onEntryUpdate(msg.arg1 / (float) msg.arg2,
							SmsBackupEntry.this, msg.arg1, msg.arg2);
					break;
				// Every end code finishes the entry, but only 4098 counts as success; 4100 and
				// 4102 both lead to the error state.
				case 4098:
				case 4100:
				case 4102:
					notifyResult(msg.what == 4098);
					// Quitting after the result stops the thread from staying alive once the
					// backup is over.
					workThread.getLooper().quit();
					break;
				default:
					break;
				}
			}
		};
		// Returns the writer's own result; the backup's outcome reaches the caller later through
		// the handler and the callback.
		return new SmsBackupWriter().backup(cxt, request);
	}

	/**
	 * Runs on the work thread; the row is written only after a successful backup, and a failed
	 * insert also turns the outcome into an error.
	 */
	private void notifyResult(boolean result) {
		if (result) {
			ContentValues values = new ContentValues();
			values.put("mimetype", 2);
			values.put("date1", "sms.dat");
			values.put("date2", totalCount);
			result = backupInfo.database.insert("data", values);
		}
		setState(result ? BackupState.BACKUP_SUCCESSFUL : BackupState.BACKUP_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isNeedRootAuthority() {
		return false;
	}

	@Override
	public String getDescription() {
		return context != null ? context.getString(R.string.sms) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		// The flag is raised only for the span of setIcon.
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_sms));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_SMS;
	}
}
