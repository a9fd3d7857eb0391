/*
 * Runs one backup of a single record as a foreground worker. It checks the two arguments, builds a
 * BackupEngine with the service as its progress callback, and maps pause, resume, cancel and the
 * status queries onto that engine.
 */
package com.evrotia.go.backup.pro.model;

import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.data.BackupableRecord;

public class BackupService extends ForegroundWorkerService {
	private ThreadedTask task;

	@Override
	protected void startTask(Object data, Object options) {
		// finishTask runs before the throw, so the wake lock taken in prepare is released and the
		// listener is told of the failure.
		if (!(data instanceof BackupableRecord) || !(options instanceof AppBackupOptions)) {
			finishTask(false, data, options);
			throw new IllegalArgumentException("BackupService invalid argument");
		}
		BackupableRecord record = (BackupableRecord) data;
		AppBackupOptions preferences = (AppBackupOptions) options;
		task = new BackupEngine(getContext(), record, preferences, this);
		task.start();
	}

	@Override
	public int getNotificationId() {
		// Each worker service uses its own notification id, and restore and merge use -65534 and
		// -65533, so their progress notifications do not replace each other.
		return -65535;
	}

	@Override
	public String getStatusText() {
		return task != null ? task.getName() : null;
	}

	@Override
	public void pauseTask() {
		if (task != null)
			task.pause();
	}

	@Override
	public boolean isTaskRunning() {
		return task != null ? task.isScheduled() : false;
	}

	@Override
	public void resumeTask() {
		if (task != null)
			task.schedule();
	}

	@Override
	public void cancelTask() {
		if (task != null)
			task.unschedule();
	}

	@Override
	protected boolean shouldHandle(Object data, boolean succeeded) {
		// The base rule returns false, so onEntryDone always finishes the task rather than
		// starting another one.
		return super.shouldHandle(data, succeeded);
	}
}
