package com.evrotia.go.account.usercenter;

import android.content.Intent;
import android.net.Uri;

class OpenUrlThread extends Thread {

	final UserCenterJavaScript script;

	private final String url;

	@Override
	public void run() {

		// If no app handles this URI, startActivity throws ActivityNotFoundException on this
		// thread.
		Uri uri = Uri.parse(url);

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		script.context.startActivity(intent);

	}

	OpenUrlThread(UserCenterJavaScript outer, String inputUrl) {

		script = outer;

		url = inputUrl;

	}

}
