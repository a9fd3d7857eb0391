/*
 * Accepts every file name except the exact, case-sensitive name smart_merged_backup; the directory
 * argument and the held BackupManager play no part in the decision.
 */
package com.evrotia.go.backup.pro.model;

import java.io.File;
import java.io.FilenameFilter;

class MergedBackupFilter implements FilenameFilter {
	final BackupManager backupManager;

	MergedBackupFilter(BackupManager backupManager) {
		this.backupManager = backupManager;
	}

	@Override
	public boolean accept(File dir, String filename) {
		// Skip the merged backup folder
		if ("smart_merged_backup".equals(filename)) {
			return false;
		}
		return true;
	}
}
