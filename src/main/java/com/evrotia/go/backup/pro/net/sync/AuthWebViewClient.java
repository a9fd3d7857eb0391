/*
 * Watches each page load in the login WebView and stops the one that reaches the callback address,
 * handing the token exchange to AuthTokenLoader.
 */
package com.evrotia.go.backup.pro.net.sync;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Catches the redirect to the callback URL given to getAuthInfo in AuthUrlLoader: the user has
 * authorised the app, so the access token is fetched and the login activity finishes.
 */
class AuthWebViewClient extends WebViewClient {
	final NetBackupLoginActivity activity;

	AuthWebViewClient(NetBackupLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("http://www.baidu.com")) {
			// retrieveWebAccessToken makes a network request, hence the worker thread.
			new Thread(new AuthTokenLoader(activity)).start();
			// Returning true keeps the WebView from loading the callback page; false lets every
			// other address load normally.
			return true;
		}
		return false;
	}
}
