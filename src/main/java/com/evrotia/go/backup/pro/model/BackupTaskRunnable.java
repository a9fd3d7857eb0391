/*
 * Runs on the thread started by BackupManager.startTaskAsync. It calls onFinished first, before
 * any work, then builds the task for the given type through createTask. The resulting record,
 * which also becomes the manager's current task, is passed to onItemResult.
 */
package com.evrotia.go.backup.pro.model;

import android.content.Context;

import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.schedules.BackupPlan.BackupType;

class BackupTaskRunnable implements Runnable
{

	final BackupManager manager;
	final ModelCallback callback;
	final Context context;
	final BackupType backupType;

	BackupTaskRunnable(final BackupManager manager, final ModelCallback callback, final Context context, final BackupType backupType)
	{
		super();
		this.manager = manager;
		this.callback = callback;
		this.context = context;
		this.backupType = backupType;
	}

	@Override
	public void run()
	{
		if(callback != null) {
			callback.onFinished();
		}

		BackupableRecord task = manager.createTask(context, backupType);
		if(callback != null) {
			callback.onItemResult(task);
		}
	}
}
