/*
 * Handles the network entry of the browser's top menu. It closes the menu, then opens
 * NetworkSettingActivity when the device is offline, or else loads the mail validation page for
 * the current ticket in the activity's WebView.
 */
package com.evrotia.go.account.activitys;

import android.content.Intent;
import android.view.View;

import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.net.EmailDomains;
import com.evrotia.go.account.token.NetworkUtils;
import com.evrotia.go.account.usercenter.UserCenterWebViewClient;

class BrowerNetworkClickListener implements View.OnClickListener {
	
	final BrowerActivity activity;

	BrowerNetworkClickListener(BrowerActivity browerActivity) {
		this.activity = browerActivity;
	}

	@Override
	public void onClick(View view) {

		activity.menuShown = false;
		if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
			String language = AppInfo.getLocale();
			Intent intent = new Intent(activity, NetworkSettingActivity.class);
			intent.putExtra("lang", language);
			activity.topListView.setVisibility(View.GONE);
			activity.startActivity(intent);

		} else {
			String screenInfo = AppInfo
					.getScreenSize(activity.getApplicationContext());
			// With ticket T, language en and screen info 480*800, the URL is validateMailUrl
			// followed by ?tk=T&lang=en&dpi=480*800.
			String url = EmailDomains.validateMailUrl
					+ "?tk=" + activity.ticket + "&lang=" + activity.language + "&dpi="
					+ screenInfo;
			activity.webView.loadUrl(url);
			// The new client gets the activity's views, handler, ticket and JS bridge.
			activity.webView.setWebViewClient(new UserCenterWebViewClient(activity.webView,
					activity.handler, activity.titleView, activity.menuButton,
					activity.dividerView, activity, activity.ticket, activity.jsBridge));
			activity.topListView.setVisibility(View.GONE);
		}
	
	}

}
