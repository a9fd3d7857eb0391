/*
 * Login screen opened by NetBackupSession.startLogin. It reads the app key pair from the intent
 * extras and shows a full-screen WebView with progress in the title bar. It also starts a
 * WebAuthSession whose authorization info AuthUrlLoader loads on a worker thread. The
 * package-private fields are shared with AuthUrlLoader, AuthWebViewClient and the progress client.
 * The static loginResult is the hand-off point: NetBackupSession reads the token and secret from
 * it, and its unlink clears it.
 */
package com.evrotia.go.backup.pro.net.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.WebAuthSession;

public class NetBackupLoginActivity extends Activity {
	private String consumerKey = null;
	private String consumerSecret = null;
	WebAuthSession webAuthSession;
	WebAuthSession.WebAuthInfo authInfo;
	WebView webView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, which
		// initWebView calls.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		Intent intent = getIntent();
        consumerKey = intent.getStringExtra("EXTRA_INTERNAL_CONSUMER_KEY");
        consumerSecret = intent.getStringExtra("EXTRA_INTERNAL_CONSUMER_SECRET");
        
        // If either extra is missing or empty, the activity stays open with no content and no
        // login starts.
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) return;
        
        initWebView();
        
        startAuth();
	}

	private void initWebView() {
		webView = new WebView(this);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient(this));
        
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // Stops the WebView from offering to store the password typed on the page.
        settings.setSavePassword(false);
        
        webView.setWebChromeClient(new ProgressChromeClient(this));
        setContentView(webView);    // load layout
	}
	
	private void startAuth() {
		// The session must exist before the thread starts, because AuthUrlLoader reads
		// webAuthSession.
		webAuthSession = new WebAuthSession(new AppKeyPair(consumerKey, consumerSecret),
				Session.AccessType.APP_FOLDER);
		new Thread(new AuthUrlLoader(this)).start(); // start a new thread to load web authorization url
	}

	/**
	 * Static so the login result outlives this activity and NetBackupSession can read it; null
	 * means no login is waiting.
	 */
	static Intent loginResult = null;
}
