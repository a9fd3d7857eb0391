/*
 * Exchanges the authorised request token for access credentials and packs them into a result
 * Intent under ACCESS_TOKEN and ACCESS_SECRET.
 */
package com.evrotia.go.backup.pro.net.sync;

import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;

/**
 * Trades the authorised request token for the access token pair and leaves it in
 * NetBackupLoginActivity.loginResult, where NetBackupSession reads it.
 */
class AuthTokenLoader implements Runnable {
	final NetBackupLoginActivity activity;

	AuthTokenLoader(NetBackupLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.webAuthSession.retrieveWebAccessToken(activity.authInfo.requestTokenPair);
			AccessTokenPair pair = activity.webAuthSession.getAccessTokenPair();
			Intent result = new Intent();
			result.putExtra("ACCESS_TOKEN", pair.key);
			result.putExtra("ACCESS_SECRET", pair.secret);
			NetBackupLoginActivity.loginResult = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the exchange succeeded, so a failure still closes the screen and
		// leaves loginResult as it was.
		activity.finish();
	}
}
