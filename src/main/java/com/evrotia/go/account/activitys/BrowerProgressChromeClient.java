/*
 * Keeps the browser's loading view in step with page progress: every update shows it, and only an
 * update reporting 100 hides it again.
 */
package com.evrotia.go.account.activitys;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowerProgressChromeClient extends WebChromeClient {
	final BrowerActivity activity;
	
	
	BrowerProgressChromeClient(BrowerActivity browerActivity) {
		this.activity = browerActivity;
	}


	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		activity.loadView.setVisibility(View.VISIBLE);
		if (newProgress == 100 && activity.loadView.isShown()) {
			activity.loadView.setVisibility(View.GONE);
		}
	}
}
