/*
 * Copies a source backup's wifi.encrypt over the target's and stores the file name and the
 * source's wifiPath in the data row with mimetype 6.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupStats;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.io.File;

//按时间去重
class WifiBackupWorker extends MergeTask {
	final WifiBackupCategory owner;
	
	public WifiBackupWorker(WifiBackupCategory owner, BackupRecord target,
			BackupRecord source, ProgressCallback callback) {
		super(target, source, callback);
		this.owner = owner;
	}

	@Override
	public boolean execute() {
		return saveWifiInfo();
	}

	@Override
	public int getWeight() {
		return 2;
	}

	private boolean saveWifiInfo() {
		String srcPath = sourceDir.getBackupDir() + "wifi.encrypt";
		String targetPath = targetDir.getBackupDir() + "wifi.encrypt";
		// Every step writes to the same target path, so the step that runs last leaves its file.
		boolean succ = AppUtils.copyFile(srcPath, targetPath);

		if (succ) {
			BackupStats stats = sourceDir.getStats();

			// Without stats or a wifiPath there is nothing to record, so the copy is deleted again
			// and the step fails.
			if (stats == null) {
				deleteFile(targetPath);
				succ = false;
			} else if (stats.wifiPath == null) {
				deleteFile(targetPath);
				succ = false;
			} else {
				succ = true;
				
				ContentValues values = new ContentValues();
				values.put("date1", "wifi.encrypt");
				values.put("date2", stats.wifiPath);
				int rows = owner.dataStore.update("data", values,
						"mimetype=6", null);
				// A failed insert fails the step but leaves the copied file in place.
				if (rows == 0) {
					values.put("mimetype", 6);
					succ = owner.dataStore.insert("data", values);
				}

			}

		}
		return succ;
	}
	
	private void deleteFile(String fileName) {
		if (fileName != null) {
			File file = new File(fileName);

			if (file.exists())
				file.delete();
		}
	}
}
