/*
 * Chooses a single source backup for the launcher layout merge: the newest one that holds at least
 * one ".LAUNCHER_DATA" file. Each source that accepts() takes clears the earlier entries, and
 * createStep() records that source's date. The one step it creates is a LayoutCopyTask. That task
 * calls listLayoutNames on this planner for both the target and the source, and uses the planner's
 * database for its rows.
 */
package com.evrotia.go.backup.pro.task;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class LayoutPlanner extends CompositeTask {
	BackupDatabase database;

	private Date lastDate = null;

	public LayoutPlanner(BackupRecord target, ProgressCallback callback, BackupDatabase database) {
		super(target, callback);
		this.database = database;
	}

	@Override
	protected MergeTask createStep(BackupRecord source) {
		this.lastDate = source.getDate();
		return new LayoutCopyTask(this, this.targetDir, source, this.callback);
	}

	@Override
	protected boolean accepts(BackupRecord source) {
		// A null result, meaning no layout files, rejects the source whatever its date.
		String[] layoutNames = this.listLayoutNames(source);
		if (layoutNames != null) {
			if (this.lastDate == null) {
				this.clearEntries();
				return true;
			}

			// Only a strictly newer date replaces the current choice. lastDate is set in
			// createStep(), not here.
			if (this.lastDate.compareTo(source.getDate()) < 0) { // found newer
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
		for (boolean result : steps) {
			if (!result) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists the layout names in a backup directory by dropping ".LAUNCHER_DATA" and cutting at the
	 * first underscore, so "home_3.LAUNCHER_DATA" gives "home". A name without an underscore is
	 * kept whole. Returns null when listFiles yields null or no matching files.
	 */
	final String[] listLayoutNames(BackupRecord source) {
		FileFilter filter = new LayoutFileFilter(this);
		File file = new File(source.getBackupDir());
		File[] files = file.listFiles(filter);
		String[] names = null;
		if (files != null && files.length > 0) {
			names = new String[files.length];
			for (int i = 0; i < files.length; ++i) {
				file = files[i];
				String name = file.getName().replace(".LAUNCHER_DATA", "");
				int index = name.indexOf("_");
				if (index != -1) {
					name = name.substring(0, index);
				}
				names[i] = name;
			}
		}

		return names;
	}

	@Override
	public String getTitle(Context context) {
		return (context != null) ? context.getString(R.string.launcher_layout) : super
				.getTitle(context);
	}
}
