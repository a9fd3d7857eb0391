/*
 * Adds backup to the shared entry contract and keeps each entry's last outcome.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.model.ProgressCallback;

/**
 * An entry that can be backed up. backup returns false when nothing was started; otherwise the
 * entry calls callback.onEntryDone once when it has finished.
 */
public abstract class BaseBackupEntry extends BaseEntry {

	public enum BackupState {
		BACKUP_SUCCESSFUL, BACKUP_ERROR_OCCURRED, BACKUP_CANCELED
	}

	/**
	 * Null until an outcome is set; AppBackupEntry sets success or error just before it calls
	 * onEntryDone.
	 */
	private BackupState state = null;

	public abstract boolean backup(Context context, Object args, ProgressCallback callback);

	public BackupState getState() {
		return state;
	}

	public void setState(BackupState state) {
		this.state = state;
	}
}
