/*
 * Lists the activities that answer the home intent, found by querying the package manager for MAIN
 * with HOME.
 */
package com.evrotia.go.backup.pro.appwidget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Launcher queries.
 */
public class LauncherUtils {

	/**
	 * The launcher (home screen) activities: MAIN / HOME.
	 */
	public static List<ResolveInfo> queryLauncherActivities(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// With flags 0, every match is returned, not only those that also accept the default
		// category.
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}
}
