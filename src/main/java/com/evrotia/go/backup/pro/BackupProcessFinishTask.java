/*
 * Ends a backup run under the activity's lock, so code synchronized on that lock sees the flag
 * change, reset, finish and redraw as one step.
 */
package com.evrotia.go.backup.pro;

class BackupProcessFinishTask implements Runnable {
	
	final BackupProcessActivity activity;
	
	BackupProcessFinishTask(BackupProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run () {
		synchronized (activity.lock) {
			activity.running = false;
			activity.resetProgress();
			activity.finishBackup();
			
			activity.updateProgress();
		}
	}

}
