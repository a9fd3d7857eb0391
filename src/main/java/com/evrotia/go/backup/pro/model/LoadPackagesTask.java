/*
 * Wraps BackupManager.loadInstalledPackages in a Runnable, holding the manager and context until
 * some thread runs it.
 */
package com.evrotia.go.backup.pro.model;

import android.content.Context;

/**
 * Runs the package load on whichever thread executes this task.
 */
class LoadPackagesTask implements Runnable {
	final BackupManager manager;
	final Context context;

	LoadPackagesTask(BackupManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void run() {
		manager.loadInstalledPackages(context);
	}
}
