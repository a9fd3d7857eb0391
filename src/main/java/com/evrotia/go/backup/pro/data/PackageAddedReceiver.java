/*
 * Listens for package-install broadcasts and marks one restore entry as installed when the added
 * package matches its package name. RestoreTask reads the cleared installPending flag to decide
 * success, so this receiver must be registered with createIntentFilter before the install
 * finishes.
 */
package com.evrotia.go.backup.pro.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 包添加事件侦听器
 * 
 * 
 */
class PackageAddedReceiver extends BroadcastReceiver {

	final AppRestoreEntry entry;

	PackageAddedReceiver(AppRestoreEntry entry) {
		this.entry = entry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String dataString = intent.getDataString();
			String packageName = dataString;
			// Package broadcasts carry a URI like "package:com.example.app"; stripping the scheme
			// leaves "com.example.app" to compare with the entry's package name.
			if (dataString != null && dataString.startsWith("package:")) {
				packageName = dataString.substring("package:".length());
			}

			// ACTION_PACKAGE_ADDED
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
					&& entry.appInfo.packageName.equals(packageName)) {
				// Cleared only on an exact name match, so installs of other packages leave the
				// entry pending.
				entry.installPending = false;
			}
		}
	}

	/**
	 * 创建包添加事件过滤器
	 */
	public IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Without the package scheme the filter would not match package broadcasts, which always
		// carry package: data.
		intentFilter.addDataScheme("package");
		return intentFilter;
	}

}
