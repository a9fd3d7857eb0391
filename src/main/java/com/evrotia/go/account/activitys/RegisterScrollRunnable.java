/*
 * Holds the scrollView at one y position, reposting itself after the activity's interval on each
 * run until the handler drops it.
 */
package com.evrotia.go.account.activitys;

class RegisterScrollRunnable implements Runnable {
	final RegisterActivity activity;
	private final int position;

	RegisterScrollRunnable(RegisterActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	public void run() {
		activity.handler.postDelayed(this, activity.interval);
		activity.scrollView.scrollTo(0, this.position);
	}
}
