package com.evrotia.go.account.usercenter;

class UploadDataRunnable implements Runnable {

	final UserCenterJavaScript script;

	@Override
	public void run() {

		// All arguments are read from script when this runs, not when it is constructed.
		script.accountManager.logOut(script.dpi, script.consumerKey, script.channel, script.lang, script.listener);

	}

	UploadDataRunnable(UserCenterJavaScript outer) {

		script = outer;

	}

}
