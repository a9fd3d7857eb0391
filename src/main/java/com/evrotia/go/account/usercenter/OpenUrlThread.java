/*
 * Opens a URL on its own thread with an ACTION_VIEW intent, starting an activity only when the
 * package manager resolves one.
 */
package com.evrotia.go.account.usercenter;

import android.content.Intent;
import android.net.Uri;

class OpenUrlThread extends Thread {

	final UserCenterJavaScript script;

	private final String url;

	@Override
	public void run() {

		// If no app handles this URI, nothing opens.
		Uri uri = Uri.parse(url);

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		if (intent.resolveActivity(script.context.getPackageManager()) != null) {
			script.context.startActivity(intent);
		}

	}

	OpenUrlThread(UserCenterJavaScript script, String url) {

		this.script = script;

		this.url = url;

	}

}
