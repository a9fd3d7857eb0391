/*
 * Worker-thread step of the login screen. It requests web authorization info from the activity's
 * WebAuthSession, stores it on the activity, and posts an AuthPageLoader to the UI thread. If no
 * info comes back, or an exception is thrown, it only logs, and no page is shown.
 */
package com.evrotia.go.backup.pro.net.sync;

import android.util.Log;

import com.dropbox.client2.exception.DropboxException;

class AuthUrlLoader implements Runnable {
	final NetBackupLoginActivity activity;
	
	AuthUrlLoader(NetBackupLoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			activity.authInfo = activity.webAuthSession.getAuthInfo("http://www.baidu.com");
			if (activity.authInfo == null) {
				Log.d("TEST","startAuth : mWebAuthInfo == null");
			} else {
				activity.runOnUiThread(new AuthPageLoader(activity));
			}
		} catch (DropboxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
