/*
 * Joins the app's version name and code with the device model, OS release, SDK level and default
 * locale into one ||-separated string.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

/**
 * Builds the device and app information put into a feedback e-mail.
 */
public class FeedbackInfoBuilder {

	/**
	 * <AppVersionName>||<AppVersionCode>||<Model>||<SystemVersion>||<Sdk>||<Language>
	 */
	public static String buildInfo(Context context) {
		StringBuffer sBuf = new StringBuffer();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the package lookup throws, both version fields and their separators are left out,
			// so the string starts at the model and has four fields instead of six.
			sBuf.append(info.versionName).append("||").append(info.versionCode).append("||");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sBuf.append(Build.MODEL).append("||").append(Build.VERSION.RELEASE).append("||")
				.append(Build.VERSION.SDK_INT).append("||").append(Locale.getDefault().toString());
		return sBuf.toString();
	}
}
