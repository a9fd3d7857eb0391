/*
 * Chooses a single source backup for the launcher settings merge: the newest one that holds a
 * settings backup file. Each source that accepts() takes clears the earlier entries, and
 * createStep() records the chosen source's date for later comparisons. The one step it creates is
 * a HeartDbCopyTask that shares this planner's database. combine() reports success only when every
 * step succeeded.
 */
package com.evrotia.go.backup.pro.task;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.LauncherSettingsRestoreEntry;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.util.Date;

public class HeartDbPlanner extends CompositeTask {
	BackupDatabase database;
	/**
	 * Appended directly to a backup directory path to form the database file path in both source
	 * and target.
	 */
	static String dbFileName = "androidheart.db";
	
	/**
	 * Set only in createStep(), so accepts() compares with the source of the last step created,
	 * not the last source accepted.
	 */
	private Date lastDate = null;
	
	public HeartDbPlanner(BackupRecord target, BackupDatabase db, ProgressCallback callback) {
		super(target, callback);
		this.database = db;
	}
	
	@Override
	protected MergeTask createStep(BackupRecord source) {
		this.lastDate = source.getDate();
		return new HeartDbCopyTask(this, this.targetDir, source, this.callback);
	}

	@Override
	protected boolean accepts(BackupRecord source) {
		// A source without a settings backup file is never taken, whatever its date.
		File file = LauncherSettingsRestoreEntry.findBackupFile(source.getBackupDir());
		if(file != null) {
			if(this.lastDate == null) {
				this.clearEntries();
				return true;
			}
			
			// A source is taken over the current choice only when it is strictly newer. An equal
			// date keeps the current choice.
			if(this.lastDate.compareTo(source.getDate()) < 0) { // found newer
				this.clearEntries();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void prepare() {
		super.prepare();
	}
	
	@Override
	protected boolean combine(boolean[] steps) {
		// An empty array returns true.
		for(boolean result : steps) {
			if(!result) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return (context != null) ? context.getString(R.string.golauncher_setting) 
				: super.getTitle(context);
	}
}
