/*
 * Picks, from the backups offered, those that hold wifi.encrypt and are newer than the last
 * accepted one, and hands each to a WifiBackupWorker.
 */
package com.evrotia.go.backup.pro.task;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.util.Date;

//按时间去重
public class WifiBackupCategory extends CompositeTask {
	private Date lastModified = null;
	BackupDatabase dataStore;
	
	public WifiBackupCategory(BackupRecord history,
			BackupDatabase dataStore, ProgressCallback callback) {
		super(history, callback);
		this.dataStore = dataStore;
	}

	@Override
	protected MergeTask createStep(BackupRecord source) {
		// lastModified changes only here, so accepts compares against the date of the last source
		// made into a step.
		lastModified = source.getDate();

		return new WifiBackupWorker(this, targetDir, source, callback);
	}
	
	@Override
	protected boolean accepts(BackupRecord source) {
		boolean result = false;
		File newFile = getWifiFile(source);
		if (newFile == null)
			return result;
		// If each accepted source becomes a step before the next check, sources dated 1, 3 and 2
		// in that order take 1 and 3 and refuse 2.
		if (lastModified == null) {
			result = true;
			clearEntries();
		} else if (lastModified.compareTo(source
				.getDate()) < 0) {
			result = true;
			clearEntries();
		}
		return result;
	}

	@Override
	protected void prepare() {
		super.prepare();
	}
	
	@Override
	protected boolean combine(boolean[] success) {
		boolean result = true;
		// Any failed step fails the whole merge; an empty array counts as success.
		for (boolean succ : success) {
			if (!succ) {
				result = false;
				break;
			}
		}

		return result;
	}
	
	private File getWifiFile(BackupRecord history) {
		File wifiFile = new File(history.getBackupDir(),
				"wifi.encrypt");

		if (!wifiFile.exists())
			wifiFile = null;

		return wifiFile;
	}

	@Override
	public String getTitle(Context context) {
		if (context != null) {
			return context.getString(R.string.wifi_access_points);
		}
		return super.getTitle(context);
	}
}
