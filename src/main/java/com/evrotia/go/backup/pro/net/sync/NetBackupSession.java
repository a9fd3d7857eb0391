/*
 * Dropbox session whose login runs through NetBackupLoginActivity. startLogin passes the app key
 * pair to that screen as intent extras. hasStoredToken and restoreToken later read the token and
 * secret from the activity's static loginResult intent, and restoreToken copies them into the
 * session. unlink clears both the session's pair and loginResult, so a finished login is not
 * reused.
 */
package com.evrotia.go.backup.pro.net.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class NetBackupSession extends AbstractSession {
	public NetBackupSession(AppKeyPair appKeyPair, Session.AccessType type) {
		super(appKeyPair, type);
	}
	
	/**
	 * 启动登录界面
	 * @param context
	 */
	public void startLogin(Context context) {
		AppKeyPair keyPair = getAppKeyPair();
		Intent intent = new Intent(context, NetBackupLoginActivity.class);
		intent.putExtra("EXTRA_INTERNAL_CONSUMER_KEY", keyPair.key);
		intent.putExtra("EXTRA_INTERNAL_CONSUMER_SECRET", keyPair.secret);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // necessary to start new activity out of normal activity
		context.startActivity(intent);
	}

	/**
	 * True only when both extras are non-empty; the session is not changed, so a caller can check
	 * this first and avoid restoreToken's exception.
	 */
	public boolean hasStoredToken() {
		boolean result = false;
		Intent intent = NetBackupLoginActivity.loginResult;
		if (intent != null) {
			String token = intent.getStringExtra("ACCESS_TOKEN");
			String secret = intent.getStringExtra("ACCESS_SECRET");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Throws when no login result exists. Returns false without touching the session when either
	 * value is empty, e.g. a token with an empty secret.
	 */
	public boolean restoreToken() throws IllegalStateException {
		if (NetBackupLoginActivity.loginResult == null) throw new IllegalStateException();
		Intent intent = NetBackupLoginActivity.loginResult;
		String token = intent.getStringExtra("ACCESS_TOKEN");
		String secret = intent.getStringExtra("ACCESS_SECRET");
		
		boolean result = false;

		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
			setAccessTokenPair(new AccessTokenPair(token, secret));
			result = true;
		}
		
		return result;
	}

	@Override
	public void unlink() {
		super.unlink();
		// Clearing the shared result makes hasStoredToken return false until a new login sets it.
		NetBackupLoginActivity.loginResult = null;
	}
}
