/*
 * Ends a restore run under the activity's lock: it clears running, resets and redraws progress,
 * and then shows the result, as one step for code synchronized on that lock.
 */
package com.evrotia.go.backup.pro;

class RestoreProcessFinishTask implements Runnable {
	
	final RestoreProcessActivity activity;
	
	RestoreProcessFinishTask(RestoreProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		synchronized (activity.lock) {
			activity.running = false;
			activity.resetProgress();
			activity.updateProgress();
			activity.showResult();
		}
	}

}
