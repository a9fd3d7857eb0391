/*
 * Backs up MMS as one entry of a backup run. backup() starts a dedicated HandlerThread the first
 * time it runs, then hands that thread's handler and the resolved destination path to MmsBackup,
 * and returns only whether the start succeeded. MmsBackupHandler later calls notifyResult on that
 * thread. notifyResult sets the entry state, records the backup folder's file names in the
 * database on success, reports to the callback and quits the thread. The handler also reads
 * callback and writes totalCount directly.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.mms.BackupParams;
import com.evrotia.go.backup.pro.mms.MmsBackup;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;

public class MmsBackupEntry extends BaseBackupEntry {
	/**
	 * Name of the MMS subfolder under the backup path, also read by MmsRestoreEntry.
	 */
	public static String mmsBackupDirName = "MMS_Backup";
	private Context context = null;
	ProgressCallback callback = null;
	int totalCount = 0;
	private BackupEntryOptions backupInfo = null;
	private HandlerThread workThread;
	private String threadName = "mmsBackupThreadName";
	private MmsBackupHandler handler;

    public MmsBackupEntry(Context cxt) {
    	context = cxt;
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
		return context != null ? context.getString(R.string.mms) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt != null && dataInfo != null && callback != null
			&& dataInfo instanceof BackupEntryOptions) {
			// The thread is reused while alive; stopThread nulls it, so the next backup creates a
			// fresh thread and handler.
			if (workThread == null) {
				workThread = new HandlerThread(threadName);
				workThread.start();
				handler = new MmsBackupHandler(this, workThread.getLooper());
	    	}
			backupInfo = (BackupEntryOptions)dataInfo;
			this.callback = callback;
			this.callback.onUpdate(null, null);

			MmsBackup mms = new MmsBackup();
			BackupParams params = new BackupParams();
			params.handler = handler;
			params.backupPath = AppUtils.resolvePath(backupInfo.backupPath);
			// The outcome of the backup arrives later as handler messages, not through this return
			// value.
			return mms.startBackup(context, params);
		} else {
			return false;
		}
	}

	@Override
	public boolean loadIcon(Context cxt) {
		if (cxt != null) {
			boolean result = false;
			isLoadingIcon = true;
			Drawable icon = cxt.getResources().getDrawable(R.drawable.icon_mms);
			if (icon != null) {
				setIcon(icon);
				result = true;
			}
			isLoadingIcon = false;
			return result;
		} else {
			return false;
		}
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_MMS;
	}

	/**
	 * Replaces every mimetype 3 row in "data" with one row per child file name (in date1) plus one
	 * summary row holding the count in date2. For example, three files produce four rows. Returns
	 * false on a null db, a path that is not a directory, an empty folder or any exception.
	 */
	public static boolean writeMmsRecords(BackupDatabase db, String backupPath) {
		boolean result = false;
		if (db == null) {
			return false;
		}

		File file = new File(backupPath);
		File[] listChildren = file.listFiles();
		// listFiles returns null for a missing path or a non-directory, which counts here as zero
		// children.
		int childrenCount = listChildren != null ? listChildren.length : 0;
		if (!file.isDirectory() || 0 == childrenCount) {
			return false;
		} else {
			Cursor cursor = null;
			try {
				cursor = db.query("data", null, "mimetype=3", null, null);
				// Old rows are deleted first, so a repeated backup does not pile up duplicate
				// records.
				if (null != cursor && 0 != cursor.getCount()) {
					db.delete("data", "mimetype=3", null);
				}
				
				for (int i = 0; i < childrenCount; i++) {
					ContentValues values = new ContentValues();
					values.put("mimetype", 3);
					values.put("date1", listChildren[i].getName());
					db.insert("data", values);
				}
				
				{
					ContentValues values = new ContentValues();
					values.put("mimetype", 3);
					values.put("date2", childrenCount);
					db.insert("data", values);
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();				
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			
			return result;
		}
	}
	
	void notifyResult(boolean result) { 
		if (result) {
			setState(BackupState.BACKUP_SUCCESSFUL);
		} else {
			setState(BackupState.BACKUP_ERROR_OCCURRED);
		}
		
		if (result && backupInfo != null) {
			// The folder path is built by plain concatenation, so backupPath is expected to end
			// with a separator.
			String backupPath = backupInfo.backupPath + mmsBackupDirName;
			MmsBackupEntry.writeMmsRecords(backupInfo.database, backupPath);
		}
		if (callback != null) { 
			callback.onEntryDone(result, this, null);
		}
			
		// Quitting comes last because this method runs on the worker thread's own looper.
		stopThread();
	}

	/**
	 * Clearing the handler as well as the thread makes backup() build both again.
	 */
	private void stopThread() {
		if (workThread != null && workThread.getLooper() != null) {
    		workThread.getLooper().quit();
    		workThread = null;
    		handler = null;
    	}
	}

}
