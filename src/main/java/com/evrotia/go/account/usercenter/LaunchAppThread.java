/*
 * On its own thread, looks up the launch intent of one package through the script's context and
 * starts that activity when one exists.
 */
package com.evrotia.go.account.usercenter;

import android.content.Intent;
import android.content.pm.PackageManager;

class LaunchAppThread extends Thread {

	final UserCenterJavaScript script;

	private final String packageName;

	@Override
	public void run() {

		PackageManager pm = script.context.getPackageManager();

		// Returns null when no launchable activity exists for the package.
		Intent intent = pm.getLaunchIntentForPackage(packageName);

		// the package may not be installed
		if (intent != null) {

			script.context.startActivity(intent);

		}

	}

	LaunchAppThread(UserCenterJavaScript script, String packageName) {

		this.script = script;

		this.packageName = packageName;

	}

}
