/*
 * Dialog button handler that opens the update's download address through
 * UpdateNotifier.downloadApk, whichever button or dialog fired it.
 */
package com.evrotia.go.backup.pro.net.version;

import android.content.Context;
import android.content.DialogInterface;

class UpdateDownloadListener implements DialogInterface.OnClickListener {

	final Context context;
	final String url;

	UpdateDownloadListener(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UpdateNotifier.downloadApk(context, url);
	}
}
