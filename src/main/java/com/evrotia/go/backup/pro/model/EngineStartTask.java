package com.evrotia.go.backup.pro.model;

import android.content.Context;

/**
 * Runs the package load on whichever thread executes this task.
 */
class EngineStartTask implements Runnable {
	final BackupManager engine;
	final Context context;

	EngineStartTask(BackupManager engine, Context context) {
		this.engine = engine;
		this.context = context;
	}

	@Override
	public void run() {
		engine.loadInstalledPackages(context);
	}
}
