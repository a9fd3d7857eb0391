package com.evrotia.go.account.usercenter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class OpenUrlAndLaunchAppThread extends Thread {

	final UserCenterJavaScript script;

	private final String url;

	@Override
	public void run() {

		// The address opens in script.marketPackage, not a constructor argument, so that field
		// must be set before this thread starts. A bare package name opens its market page.
		PackageManager pm = script.context.getPackageManager();

		Uri uri = Uri.parse(url.contains(":") ? url : "market://details?id=" + url);

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		intent.setPackage(script.marketPackage);

		// the market app may not be installed
		if (intent.resolveActivity(pm) != null) {

			script.context.startActivity(intent);

		}

	}

	OpenUrlAndLaunchAppThread(UserCenterJavaScript script, String url) {

		this.script = script;

		this.url = url;

	}

}
