/*
 * Downloads and parses the version file, compares its code with the installed one, records the
 * result on UpdateNotifier and broadcasts the outcome.
 */
package com.evrotia.go.backup.pro.net.version;

import android.content.Context;
import android.content.Intent;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.net.HttpUtil;

/**
 * Fetches the version file off the UI thread and sends the matching update broadcast.
 */
class UpdateCheckTask implements Runnable {
	final UpdateNotifier owner;
	final Context context;
	final boolean silent;

	UpdateCheckTask(UpdateNotifier owner, Context context, boolean silent) {
		this.owner = owner;
		this.context = context;
		this.silent = silent;
	}

	@Override
	public void run() {
		Intent intent = null;
		try {
			// The system property gobackup.update.url, when set, replaces the built-in address.
			VersionInfo info = VersionInfo.parse(HttpUtil.fetchText(
					System.getProperty("gobackup.update.url", "http://127.0.0.1:18803/gobackup/version")));
			// Strictly greater: server 20 against installed 19 is newer, 20 against 20 is not; a
			// failed lookup gives 0, so any positive code counts as newer.
			boolean newer = info.versionCode > UpdateNotifier.getVersionCode(context);
			owner.newVersion = newer ? info : null;
			if (newer) {
				intent = new Intent(info.force ? "com.evrotia.go.backup.action.force_update"
						: "com.evrotia.go.backup.action.new_update");
				intent.putExtra("extra_version_info", info);
			} else if (!silent) {
				intent = new Intent("com.evrotia.go.backup.action.show_update_tip");
				intent.putExtra("extra_message", context.getString(R.string.update_latest));
			}
		} catch (Exception e) {
			// A failure leaves newVersion as the last check set it, since the assignment above is
			// skipped.
			e.printStackTrace();
			if (!silent) {
				intent = new Intent("com.evrotia.go.backup.action.show_update_tip");
				intent.putExtra("extra_message", context.getString(R.string.update_failed));
			}
		}
		// A silent check that finds nothing newer, or fails, sends no broadcast.
		if (intent != null) {
			context.sendBroadcast(intent);
		}
	}
}
