/*
 * Copies the launcher settings database and its backup file from one source backup into the target
 * backup. It then records the copied file in the target's "data" table as a mimetype 7 row. The
 * owning HeartDbPlanner supplies the database handle and the database file name. execute() runs
 * the whole copy in one pass and returns whether every step succeeded.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.LauncherSettingsRestoreEntry;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;

class HeartDbCopyTask extends MergeTask {
	/**
	 * Shared with the planner, which holds the database that the mimetype 7 row is written to.
	 */
	final HeartDbPlanner owner;
	
	public HeartDbCopyTask(HeartDbPlanner owner, BackupRecord target, BackupRecord source, 
			ProgressCallback callback) {
		super(target, source, callback);
		this.owner = owner;
	}

	@Override
	public boolean execute() {
		return copyDbFile();
	}
	
	@Override
	public int getWeight() {
		// Counts as two units in MergeEngine's progress scale.
		return 2;
	}

	private void deleteQuietly(File file) {
		if(file != null && file.exists()) {
			file.delete();
		}
	}
	
	private boolean copyDbFile() {
		boolean result = false;
		// The file name is appended straight to the backup directory string, so both paths depend
		// on how getBackupDir() ends.
		String srcDbPath = this.sourceDir.getBackupDir() + HeartDbPlanner.dbFileName;
		String targetDbPath = this.targetDir.getBackupDir() + HeartDbPlanner.dbFileName;
		
		File srcFile = LauncherSettingsRestoreEntry.findBackupFile(this.sourceDir.getBackupDir());
		File targetFile = LauncherSettingsRestoreEntry.findBackupFile(this.targetDir.getBackupDir());
		if(srcFile != null && srcDbPath != null) {
			// The target's database and its own backup file are deleted first, so no settings from
			// an older source stay beside the new copy.
			deleteQuietly(new File(targetDbPath));
			deleteQuietly(targetFile);
			// The backup file is copied only after the database copy succeeds, and the row is
			// written only after both copies succeed.
			result = AppUtils.copyFile(srcDbPath, targetDbPath);
			if(result) {
				String targetBackupPath = this.targetDir.getBackupDir() + srcFile.getName();
				result = AppUtils.copyFile(srcFile.getAbsolutePath(), targetBackupPath);
				if(result) {
					ContentValues values = new ContentValues();
					values.put("mimetype", 7);
					values.put("date1", srcFile.getName());
					values.put("date2", "androidheart.db");
					
					// Updates every existing mimetype 7 row. A new row is inserted only when none
					// matched, so repeated merges do not add more rows.
					int count = this.owner.database.update("data", 
							values, "mimetype=7", null);
					if(count == 0) {
						result = this.owner.database.insert("data", values);
					}
				}
			}
		}
		
		return result;
	}
}
