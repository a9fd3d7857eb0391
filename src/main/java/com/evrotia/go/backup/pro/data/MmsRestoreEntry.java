/*
 * Restores MMS from a backup folder. The constructor marks the entry restorable when the MMS
 * subfolder holds at least one file. restore() starts a worker HandlerThread and passes its
 * handler and the resolved path to MmsRestorer. MmsRestoreHandler later calls onRestoreFinished,
 * which sets the state, reports to the callback and quits the thread. The cancelled flag, set by
 * cancel() or by a handler message, turns the final outcome into a cancellation.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.mms.MmsRestorer;
import com.evrotia.go.backup.pro.mms.RestoreRequest;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;

public class MmsRestoreEntry extends BaseRestoreEntry {
	ProgressCallback callback = null;
	Context context;
	private String backupPath = null;
	private String restoreThreadName = "mmsRestoreThreadName";
	private MmsRestorer mmsRestoreTask;
	private HandlerThread workThread;
	private MmsRestoreHandler handler;
	boolean cancelled = false;

	public MmsRestoreEntry(Context cxt, String backupPath) {
    	context = cxt;
    	this.backupPath = backupPath;
    	// backupPath must be non-null, because File(String) throws on null.
    	if (hasRestorableBackup(new File(this.backupPath))) {
    		setRestorableState(RestorableState.DATA_RESTORABLE);
    	}
    }
	
	/**
	 * Returns true only when backupPath is an existing directory whose MMS subfolder lists at
	 * least one entry.
	 */
	public static boolean hasRestorableBackup(File backupPath) {
		boolean hasRestorableData = false;
		if (backupPath != null && backupPath.exists() && backupPath.isDirectory()) {
			File mmsFolder = new File(backupPath, MmsBackupEntry.mmsBackupDirName);
			File [] file = mmsFolder.listFiles();

			if (mmsFolder.exists() && null != file && file.length >= 1) {
				hasRestorableData = true;
			}

		}
		
		return hasRestorableData;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt != null && dataInfo != null && callback != null && dataInfo instanceof RestoreEntryOptions) {

			if (workThread == null) {
				workThread = new HandlerThread(restoreThreadName);
				workThread.start();
				handler = new MmsRestoreHandler(this, workThread.getLooper());
	    	}
			this.callback = callback;
			// Resetting the flag keeps an earlier cancel from marking this new run as cancelled.
			cancelled = false;
			this.callback.onUpdate(this, null);
			
			mmsRestoreTask = new MmsRestorer();
			RestoreRequest request = new RestoreRequest();
			request.path = AppUtils.resolvePath(((RestoreEntryOptions)dataInfo).path);
			request.handler = handler;
			mmsRestoreTask.startRestore(context, request);
			// True means only that the restore was started; the result arrives through the
			// handler.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void cancel() {
		// Does nothing if no restore was ever started.
		if (mmsRestoreTask != null) {
			mmsRestoreTask.cancel();
			cancelled = true;
		}
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isNeedReboot() {
		return false;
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
	 * A cancellation overrides the outcome: even a true result is reported as false, with state
	 * RESTORE_CANCELED.
	 */
	void onRestoreFinished(boolean result)
	{
		if (cancelled) {
			setState(RestoreState.RESTORE_CANCELED);
		} else {
			setState(result ? RestoreState.RESTORE_SUCCESSFUL : RestoreState.RESTORE_ERROR_OCCURRED);
		}
		if (callback != null) { 
			if (cancelled) {
				result = false;
			}
			callback.onEntryDone(result, this, null);
		}
		
		stopThread();
	}

	/**
	 * restore() recreates the handler whenever workThread is null, so only the thread needs
	 * clearing here.
	 */
	private void stopThread() {
		if (workThread != null && workThread.getLooper() != null) {
    		workThread.getLooper().quit();
    		workThread = null;
    	}
	}

}
