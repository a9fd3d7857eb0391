/*
 * When the timer fires, drops any pending post of the activity's current pendingRunnable from its
 * handler.
 */
package com.evrotia.go.account.activitys;

import java.util.TimerTask;

class RegisterFocusTask extends TimerTask {
	final RegisterActivity activity;

	RegisterFocusTask(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.removeCallbacks(activity.pendingRunnable);
	}
}
