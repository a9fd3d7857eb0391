/*
 * Holds the state that every restorable backup entry shares on top of BaseEntry: how far a restore
 * has got, what the backup holds that can be restored, and a cancel flag. Subclasses set the
 * restorable state in their constructors when their files exist. They set the restore state
 * themselves once restore has finished.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.model.ProgressCallback;

/**
 * An entry of a backup record that can be restored. restore returns false when nothing was
 * started; otherwise the entry calls callback.onEntryDone once when it has finished.
 */
public abstract class BaseRestoreEntry extends BaseEntry {

	public enum RestoreState {
		READY_TO_RESTORE, RESTORING, RESTORE_SUCCESSFUL, RESTORE_ERROR_OCCURRED, RESTORE_CANCELED
	}

	public enum RestorableState {
		APP_DATA_RESTORABLE, APP_RESTORABLE, DATA_RESTORABLE
	}

	/**
	 * null until a subclass calls setState; the restore entries here set it to RESTORE_SUCCESSFUL
	 * or RESTORE_ERROR_OCCURRED just before they call onEntryDone.
	 */
	private RestoreState state = null;

	/**
	 * null while nothing in the backup can be restored.
	 */
	private RestorableState restorableState = null;

	/**
	 * Set by cancel and never cleared in this class, so an entry stays cancelled once cancel has
	 * been called.
	 */
	private boolean cancelled = false;

	public abstract boolean restore(Context context, Object args, ProgressCallback callback);

	public abstract boolean isNeedReboot();

	public void cancel() {
		cancelled = true;
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	public RestoreState getState() {
		return state;
	}

	public void setState(RestoreState state) {
		this.state = state;
	}

	public boolean isRestorable() {
		return restorableState != null;
	}

	public RestorableState getRestorableState() {
		return restorableState;
	}

	public void setRestorableState(RestorableState restorableState) {
		this.restorableState = restorableState;
	}

	/**
	 * Entries that are not prioritized are moved to the end of their group.
	 */
	public boolean isPrioritized() {
		return isRestorable();
	}
}
