/*
 * Carries one URL and loads it into the NetworkSettingActivity web view whenever it is run.
 */
package com.evrotia.go.account.activitys;

class NetworkLoadUrlRunnable implements Runnable {
	final NetworkSettingActivity activity;
	private final String url;

	NetworkLoadUrlRunnable(NetworkSettingActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void run() {
		activity.webView.loadUrl(this.url);
	}
}
