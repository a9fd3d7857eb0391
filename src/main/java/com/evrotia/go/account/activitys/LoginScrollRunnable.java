/*
 * Pins the activity's scrollView at a fixed y position, rescheduling itself every 100 ms until it
 * is removed from the handler.
 */
package com.evrotia.go.account.activitys;

class LoginScrollRunnable implements Runnable {
	final LoginActivity activity;
	private final int position;

	LoginScrollRunnable(LoginActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	public void run() {
		activity.handler.postDelayed(this, 100);
		activity.scrollView.scrollTo(0, this.position);
	}
}
