package com.evrotia.go.backup.pro.data;

import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;

import com.evrotia.go.backup.pro.appwidget.AppUtils;

/**
 * Receives the results of a PackageManager statistics task and stores
 * them in the app info of the entry.
 */
class StatsObserver extends android.content.pm.IPackageStatsObserver.Stub {

	final AppBackupEntry entry;

	StatsObserver(AppBackupEntry entry) {
		this.entry = entry;
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
		if (succeeded && pStats != null) {
			int sdk = AppUtils.getSdkVersion();
			// External sizes are added only from API 14 for code and API 11 for data and cache.
			// Older versions count internal sizes only.
			entry.appInfo.size = pStats.codeSize + (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? pStats.externalCodeSize : 0L);
			entry.appInfo.dataSize = pStats.dataSize + (sdk >= Build.VERSION_CODES.HONEYCOMB ? pStats.externalDataSize : 0L);
			entry.appInfo.cacheSize = pStats.cacheSize + (sdk >= Build.VERSION_CODES.HONEYCOMB ? pStats.externalCacheSize : 0L);
		}
		// sizeLoaded is set on failure too, so a size that can't be read doesn't keep the size
		// sort waiting; the callback below is told the outcome either way.
		entry.sizeLoaded = true;

		// if there is a callback object, inform it
		if (entry.statsCallback != null) {
			entry.statsCallback.onStatsCompleted(pStats, succeeded);
		}
	}
}
