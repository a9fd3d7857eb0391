/*
 * Passes WebView page-load progress on to the activity's title-bar progress bar.
 */
package com.evrotia.go.backup.pro.net.sync;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final NetBackupLoginActivity activity;
	
	ProgressChromeClient(NetBackupLoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) {
		// WebView reports 0–100, so 45 becomes 4500 and 100 fills the 10000-step bar.
		activity.setProgress(progress * 100); // 窗口进度条范围为 0~10000。
	}
}
