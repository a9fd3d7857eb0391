/*
 * Holds one installed app's identity, version, paths, icon and category, filled from a
 * PackageInfo. The constructor copies fields and picks appType. It keeps the ApplicationInfo so
 * that loadLabel and loadIcon can be called later to fetch the slower name and real icon.
 */
package com.evrotia.go.backup.pro.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * 应用程序信息
 * 
 * 
 */
public class AppInfo {

	/**
	 * 系统应用程序
	 */
	public static final int APP_TYPE_SYSTEM = 1;
	/**
	 * 非系统、非私有应用程序
	 */
	public static final int APP_TYPE_MARKET = 2;
	/**
	 * 私有应用程序，sourceDir 为空或位于 /data/app-private 目录下
	 */
	public static final int APP_TYPE_PRIVATE = 3;

	/**
	 * 包名
	 */
	public String packageName = "";

	/**
	 * 应用名称
	 */
	public String appLabel;

	/**
	 * 版本名称
	 */
	public String versionName = "";

	/**
	 * 版本号
	 */
	public int versionCode = 0;

	/**
	 * 应用图标
	 */
	public Drawable icon = null;

	public long size;

	public long dataSize;

	public long cacheSize;

	/**
	 * 安装路径
	 */
	public String publicSourceDir;

	public String sourceDir;

	/**
	 * 应用程序类型
	 */
	public int appType;

	/**
	 * 应用数据路径
	 */
	public String dataDir;

	/**
	 * Set only by the PackageInfo constructor; while it is null, loadLabel and loadIcon return
	 * false and change nothing.
	 */
	private ApplicationInfo applicationInfo;

	/**
	 * ApplicationInfo flags
	 */
	private int flags;

	public AppInfo() {

	};

	@SuppressWarnings("deprecation")
	public AppInfo(PackageInfo packageInfo, PackageManager packageManager) {
		// With a null argument the object keeps its defaults: an empty package name, version code
		// 0 and a null label and paths.
		if (packageInfo == null || packageManager == null) {
			return;
		}

		applicationInfo = packageInfo.applicationInfo;
		if (applicationInfo != null) {
			flags = applicationInfo.flags;
			publicSourceDir = applicationInfo.publicSourceDir;
			sourceDir = applicationInfo.sourceDir;
			dataDir = applicationInfo.dataDir;
		}
		packageName = packageInfo.packageName;
		versionCode = packageInfo.versionCode;
		versionName = packageInfo.versionName;

		// Placeholder icon until loadIcon replaces it with the app's own icon.
		icon = packageManager.getDefaultActivityIcon();

		// 判断应用程序类型
		if (isSystemApp()) {
			// The system flag is tested before the private check, so a system app whose sourceDir
			// is under /data/app-private is still typed SYSTEM.
			appType = APP_TYPE_SYSTEM;
		} else if (isPrivateApp()) {
			// When applicationInfo was null, sourceDir stays null, so the app is typed PRIVATE
			// rather than MARKET.
			appType = APP_TYPE_PRIVATE;
		} else {
			appType = APP_TYPE_MARKET;
		}
	}

	/**
	 * 是否系统应用
	 */
	public boolean isSystemApp() {
		// flags is 0 when there was no ApplicationInfo, so this then returns false.
		return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * 是否私有应用程序
	 */
	public boolean isPrivateApp() {
		// A prefix test, so "/data/app-private/x.apk" counts as private, while "/data/app/x.apk"
		// does not.
		return sourceDir == null || sourceDir.startsWith("/data/app-private");
	}

	/**
	 * 加载应用名称
	 */
	public boolean loadLabel(PackageManager packageManager) {
		if (packageManager == null || applicationInfo == null) {
			return false;
		}
		// Trimming removes edge whitespace, so labels such as " Mail" sort and display like
		// "Mail".
		appLabel = applicationInfo.loadLabel(packageManager).toString().trim();
		return true;
	}

	/**
	 * 加载应用图标
	 */
	public boolean loadIcon(PackageManager packageManager) {
		if (packageManager == null || applicationInfo == null) {
			return false;
		}
		icon = applicationInfo.loadIcon(packageManager);
		return true;
	}

}
