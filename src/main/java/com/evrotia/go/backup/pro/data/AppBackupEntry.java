/*
 * Backs up one installed app and reports through a ProgressCallback. backup copies the APK into
 * the backup folder, reports halfway, and can pack the data folder with busybox tar through the
 * root shell. It then inserts an app_table row naming those files, sets the entry's state and
 * calls onEntryDone. Size info is requested separately through getAppSizeInfo, and its result
 * arrives later.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.ByteArrayOutputStream;

/**
 * An installed user app to back up: its APK, with root also its data folder as a tar.gz, and its
 * app_table row.
 */
public class AppBackupEntry extends BaseBackupEntry {

	public enum AppBackupType {
		APK, APK_DATA
	}

	/**
	 * Told when the app's sizes have been read.
	 */
	public interface StatsCallback {
		void onStatsCompleted(PackageStats stats, boolean succeeded);
	}

	AppInfo appInfo;

	boolean sizeLoaded = false;

	StatsCallback statsCallback = null;

	public AppBackupEntry(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Asks the package manager for the app's sizes; StatsObserver stores them and tells the
	 * callback.
	 */
	public void getAppSizeInfo(Context context, StatsCallback callback) {
		// The callback is stored before the request so it is in place when the result arrives. A
		// second call replaces the earlier callback.
		statsCallback = callback;
		context.getPackageManager().getPackageSizeInfo(appInfo.packageName, new StatsObserver(this));
	}

	public boolean hasInitSizeFinish() {
		return sizeLoaded;
	}

	public boolean isProtectedApp() {
		return appInfo.isPrivateApp();
	}

	@Override
	public int getId() {
		return appInfo.packageName.hashCode();
	}

	@Override
	public boolean isNeedRootAuthority() {
		// Returns false even though data backup needs root; options.useRoot decides root use for
		// each run instead.
		return false;
	}

	@Override
	public String getDescription() {
		return appInfo.appLabel != null ? appInfo.appLabel : appInfo.packageName;
	}

	@Override
	public long getSpaceUsage() {
		// Counts code plus data; cacheSize is left out.
		return appInfo.size + appInfo.dataSize;
	}

	@Override
	public boolean loadIcon(Context context) {
		if (context == null) {
			return false;
		}
		// The flag is set around the load so isIconIniting reports true meanwhile. setIcon runs
		// even when loading failed, which marks the icon as tried.
		isLoadingIcon = true;
		boolean result = appInfo.loadIcon(context.getPackageManager());
		setIcon(appInfo.icon);
		isLoadingIcon = false;
		return result;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_APP;
	}

	/**
	 * args is the AppBackupOptions of the backup. The result comes through
	 * callback.onEntryDone before this returns.
	 */
	@Override
	public boolean backup(Context context, Object args, ProgressCallback callback) {
		if (context == null || callback == null || !(args instanceof AppBackupOptions)) {
			return false;
		}
		AppBackupOptions options = (AppBackupOptions) args;
		String apkFile = appInfo.packageName + ".apk";
		// The APK is copied to backupPath plus "<package>.apk", so backupPath must end with a
		// separator for the file to land inside the folder.
		boolean result = AppUtils.copyFile(appInfo.sourceDir, options.backupPath + apkFile);
		// Half the progress is credited once the APK step ends, whether or not it succeeded.
		callback.onEntryUpdate(0.5f, this, null, null);

		// the data folder can only be read with root
		String dataFile = null;
		if (result && options.backupType == AppBackupType.APK_DATA && options.useRoot) {
			dataFile = appInfo.packageName + ".tar.gz";
			// A failed data archive does not fail the entry; the row is then written without
			// app_data_file.
			if (!backupData(context, options.backupPath + dataFile)) {
				dataFile = null;
			}
		}

		if (result && options.database != null) {
			ContentValues values = new ContentValues();
			values.put("app_name", appInfo.appLabel);
			values.put("app_package", appInfo.packageName);
			values.put("app_path", appInfo.sourceDir);
			values.put("app_version_code", appInfo.versionCode);
			values.put("app_version_name", appInfo.versionName);
			values.put("app_code_size", appInfo.size);
			values.put("app_cache_size", appInfo.cacheSize);
			values.put("app_data_size", appInfo.dataSize);
			values.put("app_type", appInfo.appType);
			values.put("app_data_path", appInfo.dataDir);
			values.put("app_apk_file", apkFile);
			if (dataFile != null) {
				values.put("app_data_file", dataFile);
			}
			byte[] icon = iconToPng(appInfo.icon);
			if (icon != null) {
				values.put("app_icon", icon);
			}
			// The insert result replaces the copy result, so a failed insert marks the whole entry
			// as failed.
			result = options.database.insert("app_table", values);
		}

		setState(result ? BackupState.BACKUP_SUCCESSFUL : BackupState.BACKUP_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		// True means a result was delivered, not that the backup succeeded; failure shows in the
		// state and in onEntryDone.
		return true;
	}

	/**
	 * Packs the app's data folder into the given tar.gz with the root shell.
	 */
	private boolean backupData(Context context, String dataPath) {
		// Using -C with "." stores paths relative to the data folder, which is what
		// AppRestoreEntry.restoreData needs to extract with -C into the same folder.
		return appInfo.dataDir != null && RootDataBackupEntry.runAsRoot(context, RootDataBackupEntry.busybox(context)
				+ " tar -czf \"" + dataPath + "\" -C \"" + appInfo.dataDir + "\" .");
	}

	private static byte[] iconToPng(Drawable icon) {
		// An intrinsic size of 0, or the -1 a drawable reports when it has none, cannot size a
		// bitmap. Such apps get no app_icon value.
		if (icon == null || icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
			return null;
		}
		Bitmap bitmap;
		if (icon instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) icon).getBitmap();
		} else {
			// Drawables that are not bitmaps are drawn at their intrinsic size onto a new
			// ARGB_8888 bitmap.
			bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
