/*
 * Holds the last check's newer version in a lazily created singleton and builds the user-facing
 * parts: the update dialog, toasts, a share chooser and view intents for market or download
 * addresses. checkUpdate starts UpdateCheckTask, which fills newVersion; showUpdateNotice and
 * isUpdateAvailable read it later, so they only see a result once a check has finished.
 */
package com.evrotia.go.backup.pro.net.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evrotia.go.backup.pro.R;

/**
 * Checks the update server for a newer version. The result goes out as one of the update
 * broadcasts, which BaseActivity and BackupSettingActivity turn into a dialog or a tip.
 */
public class UpdateNotifier {

	private static UpdateNotifier instance = null;

	/**
	 * The newer version found by the last check, or null.
	 */
	VersionInfo newVersion = null;

	/**
	 * Synchronized so two threads can't each create an instance on first use.
	 */
	public static synchronized UpdateNotifier getInstance() {
		if (instance == null) {
			instance = new UpdateNotifier();
		}
		return instance;
	}

	/**
	 * Fetches the version file on a worker thread. A silent check only reports a newer version;
	 * otherwise "up to date" and failures are reported as a tip too.
	 */
	public void checkUpdate(Context context, boolean silent) {
		// The application context is passed so the worker thread doesn't keep the calling activity
		// alive.
		new Thread(new UpdateCheckTask(this, context.getApplicationContext(), silent)).start();
	}

	public boolean isUpdateAvailable(Context context) {
		// Compares again with the installed code, so a version installed since the check no longer
		// counts.
		return newVersion != null && newVersion.versionCode > getVersionCode(context);
	}

	public void showUpdateNotice(Activity activity, boolean cancelable) {
		if (newVersion != null) {
			showUpdateDialog(activity, newVersion, cancelable);
		}
	}

	static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to 0 when the package lookup throws.
			return 0;
		}
	}

	public static void showNotification(Context context) {
		Toast.makeText(context, R.string.update_checking, Toast.LENGTH_SHORT).show();
	}

	public static void notifyNewUpdate(Activity activity, VersionInfo info) {
		showUpdateDialog(activity, info, true);
	}

	public static void notifyForceUpdate(Activity activity, VersionInfo info) {
		showUpdateDialog(activity, info, false);
	}

	public static void showUpdateTip(Activity activity, String msg) {
		if (msg != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A forced update can't be dismissed; its only button downloads.
	 */
	private static void showUpdateDialog(Activity activity, VersionInfo info, boolean cancelable) {
		// The version name fills the placeholder in update_new_version; a description, when
		// present, goes on its own line below.
		String message = activity.getString(R.string.update_new_version, info.versionName);
		if (info.description != null) {
			message += "\n" + info.description;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.update_title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.update_download, new UpdateDownloadListener(activity, info.url));
		if (cancelable) {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}

	/**
	 * With no text of its own, the app's share text is sent.
	 */
	public static void shareApp(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text != null ? text : context.getString(R.string.share_app_text));
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_app_title));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
		// Android throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/**
	 * Returns false when no market app can open the address.
	 */
	public static boolean openInMarket(Context context, String url) {
		return view(context, url);
	}

	public static void downloadApk(Context context, String url) {
		// The result of view is dropped; when nothing can open the address the click does nothing
		// visible.
		view(context, url);
	}

	private static boolean view(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// Only ActivityNotFoundException is caught; it means no installed app handles the
			// address.
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
