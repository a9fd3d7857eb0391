/*
 * Wraps a log-out call so it can run later. It passes the script's stored token, consumer key,
 * request code, secret and listener to the script's accountManager.
 */
package com.evrotia.go.account.usercenter;

class LogOutRunnable implements Runnable {

	final UserCenterJavaScript script;

	@Override
	public void run() {

		// All arguments are read from script when this runs, not when it is constructed.
		script.accountManager.logOut(script.accessToken, script.consumerKey, script.requestCode, script.consumerSecret, script.listener);

	}

	LogOutRunnable(UserCenterJavaScript script) {

		this.script = script;

	}

}
