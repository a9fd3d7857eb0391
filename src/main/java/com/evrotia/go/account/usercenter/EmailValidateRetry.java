/*
 * Runs when the email validation page's retry button is pressed: it shows the offline page when
 * there is no network, then loads the validation URL with the token, language and screen size.
 */
package com.evrotia.go.account.usercenter;

import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.net.EmailDomains;

class EmailValidateRetry implements Runnable {

	final NetworkSettingJS settingJs;

	EmailValidateRetry(NetworkSettingJS settingJs) {
		this.settingJs = settingJs;
	}

	@Override
	public void run() {
		settingJs.loadNetworkError();
		String dpi = null;
		if (settingJs.context != null) {
			dpi = AppInfo.getScreenSize(settingJs.context);
		}
		String url = EmailDomains.validateMailUrl + "?tk="
				+ settingJs.token + "&lang=" + settingJs.lang + "&dpi=" + dpi;
		settingJs.webView.loadUrl(url);
	}

}
