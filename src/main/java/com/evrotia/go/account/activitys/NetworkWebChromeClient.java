/*
 * A WebChromeClient that keeps a NetworkSettingActivity reference but overrides none of the
 * default callbacks.
 */
package com.evrotia.go.account.activitys;

import android.webkit.WebChromeClient;

class NetworkWebChromeClient extends WebChromeClient {
	final NetworkSettingActivity activity;

	NetworkWebChromeClient(NetworkSettingActivity activity) {
		super();
		this.activity = activity;
	}
}
