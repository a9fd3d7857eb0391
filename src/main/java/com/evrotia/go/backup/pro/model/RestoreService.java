/*
 * Runs the restore of one backup record as a foreground worker through a RestoreEngine. It also
 * forwards operation prompts from OperationListener to that engine.
 */
package com.evrotia.go.backup.pro.model;

import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.OperationListener;

public class RestoreService extends ForegroundWorkerService implements OperationListener {

	private ThreadedTask task;

	@Override
	public int getNotificationId() {
		// Kept apart from the backup and merge ids so the notifications do not overwrite each
		// other.
		return -65534;
	}

	@Override
	public String getStatusText() {
		return task != null ? task.getName() : null;
	}

	@Override
	public void pauseTask() {
		if (task != null) task.pause();
	}

	@Override
	public boolean onOperation(int error, int code, Object data) {
		// startTask only ever assigns a RestoreEngine, so the cast holds. Before the first start
		// the answer is false.
		return task != null ? ((RestoreEngine) task).onOperation(error, code, data) : false;
	}

	@Override
	protected void startTask(Object data, Object options) {
		if (!(data instanceof BackupRecord) || !(options instanceof AppRestoreOptions)) {
			// Releases the wake lock and reports failure to the listener before the exception
			// escapes.
			finishTask(false, data, options);
			throw new IllegalArgumentException("RestoreService invalid argument");
		}
		BackupRecord record = (BackupRecord) data;
		AppRestoreOptions preferences = (AppRestoreOptions) options;
		task = new RestoreEngine(getContext(), record, preferences, this);
		task.start();
	}

	@Override
	public void resumeTask() {
		if (task != null) task.schedule();
	}

	@Override
	public void cancelTask() {
		if (task != null) task.unschedule();
	}

	@Override
	public boolean isTaskRunning() {
		return task != null ? task.isScheduled() : false;
	}
}
