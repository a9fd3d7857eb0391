/*
 * Runs when the network page's retry button is pressed: it shows the offline page when there is no
 * network, then loads the user center URL with language, token, consumer key, channel 200 and
 * screen size.
 */
package com.evrotia.go.account.usercenter;

import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.net.EmailDomains;

/**
 * 网络重试
 */
class NetworkRetry implements Runnable {

	final NetworkSettingJS settingJs;

	NetworkRetry(NetworkSettingJS settingJs) {
		this.settingJs = settingJs;
	}

	@Override
	public void run() {
		settingJs.loadNetworkError();
		String dpi = null;
		if (settingJs.context != null) {
			dpi = AppInfo.getScreenSize(settingJs.context);
		}
		String url = EmailDomains.getCenterUrl + "?lang="
				+ settingJs.lang + "&tk=" + settingJs.token
				+ "&consumer_key=" + settingJs.consumerKey
				+ "&channel=200" + "&dpi=" + dpi;

		settingJs.webView.loadUrl(url);
	}

}
