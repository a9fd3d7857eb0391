/*
 * Runs a merge as a foreground worker. It builds a MergeEngine with this service as the callback
 * and maps pause, resume, cancel and status onto it.
 */
package com.evrotia.go.backup.pro.model;

import com.evrotia.go.backup.pro.task.MergeEngine;

public class MergeService extends ForegroundWorkerService {
	private ThreadedTask task;

	@Override
	public int getNotificationId() {
		return -65533;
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
	protected void startTask(Object notUsed, Object alsoNotUsed) {
		// Both arguments are ignored; the engine gets only the context and this service.
		task = new MergeEngine(getContext(), this);
		task.start();
	}
}
