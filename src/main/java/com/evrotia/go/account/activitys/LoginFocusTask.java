/*
 * A one-shot TimerTask that, when its delay expires, removes any pending post of the listener's
 * current scroll runnable from the activity handler.
 */
package com.evrotia.go.account.activitys;

import java.util.TimerTask;

class LoginFocusTask extends TimerTask {
	final LoginFocusListener focusListener;

	LoginFocusTask(LoginFocusListener focusListener) {
		this.focusListener = focusListener;
	}

	@Override
	public void run() {
		focusListener.activity.handler
				.removeCallbacks(focusListener.scrollRunnable);
	}
}
