/*
 * Points the login activity's WebView at the authorisation address held in its authInfo when run.
 */
package com.evrotia.go.backup.pro.net.sync;

/**
 * Loads the authorisation page; WebView must be touched on the UI thread.
 */
class AuthPageLoader implements Runnable {
	final NetBackupLoginActivity activity;

	AuthPageLoader(NetBackupLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.webView.loadUrl(activity.authInfo.url);
	}
}
