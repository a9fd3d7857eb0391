/*
 * Replaces the target backup's launcher layout with the layout of one source backup. The layout
 * names of both backups are read when the task is built, from their ".LAUNCHER_DATA" files. At run
 * time the task deletes the target's old layout files and rows. It then copies appwidgets.xml, the
 * wallpaper and each layout's archive, and writes one mimetype 1 row per source layout. A failure
 * stops the run at once, and the steps already done are kept.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;
import com.evrotia.go.backup.pro.data.LauncherLayoutRestoreEntry;
import com.evrotia.go.backup.pro.data.LauncherEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.util.List;

class LayoutCopyTask extends MergeTask
{
	final LayoutPlanner owner;
	/**
	 * Null when the directory had no ".LAUNCHER_DATA" files when the task was built.
	 */
	private String[] targetNames = null;
	private String[] sourceNames = null;
	
	public LayoutCopyTask(LayoutPlanner owner, BackupRecord target, 
			BackupRecord source, ProgressCallback callback) {
		super(target, source, callback);
		this.owner = owner;
		
		// Listed in the constructor, so cleanTarget() removes only the layouts that existed at
		// that moment.
		this.targetNames = owner.listLayoutNames(target);
		this.sourceNames = owner.listLayoutNames(source);
	}

	@Override
	public boolean execute() {
		return copyWidgets();
	}
	
	@Override
	public int getWeight() {
		return 2;
	}
	
	/**
	 * Deletes the target's appwidgets.xml and wallpaper, the files found by
	 * LauncherLayoutRestoreEntry.findFiles, and each old layout's archive. Each old layout's mimetype 1 row
	 * is also deleted, matched on date1.
	 */
	private void cleanTarget() {
		String targetDirPath = this.targetDir.getBackupDir();
		File file = new File(targetDirPath, "appwidgets.xml");
		if(file.exists()) {
			file.delete();
		}
		file = new File(targetDirPath, "wallpaper.pg");
		if(file.exists()) {
			file.delete();
		}
		
		File[] xmlFiles;
		xmlFiles = LauncherLayoutRestoreEntry.findFiles(targetDirPath);
		if (xmlFiles != null)
		{
			int i = 0;
			for (i = 0; i < xmlFiles.length; ++i)
			{
				if (!xmlFiles[i].exists())
				{
					continue;
				}
				xmlFiles[i].delete();
			}
		}

		// The null check sits in the loop condition, so a target without layouts skips straight
		// past.
		for (int i = 0; this.targetNames != null && i < this.targetNames.length; ++i) {
			file = new File(targetDirPath, targetNames[i] + ".tar.gz");
			if (file.exists()) {
				file.delete();
			}
			// Rows are deleted only when a database exists. Files are deleted in either case.
			if (owner.database != null)
			{
				String whereClause = "date1=? AND mimetype = 1";
				this.owner.database.delete("data", whereClause, new String[] { targetNames[i] });
			}
		}
	}
	
	/**
	 * Looks only in the first TYPE_SYSTEM_LAUNCHER_DATA entry of the source and returns its first
	 * launcher entry with an equal name. It returns null for a null source or name, for empty
	 * lists or when no name matches.
	 */
	private LauncherEntry findEntry(BackupRecord source, String name) {
		if (source != null && name != null) {
			List entries = source.getEntries(EntryType.TYPE_SYSTEM_LAUNCHER_DATA);
			if (AppUtils.isEmpty(entries)) {
				return null;
			}
			
			LauncherLayoutRestoreEntry orig = (LauncherLayoutRestoreEntry) entries.get(0);
			List<LauncherEntry> launchers = orig.getEntries();
			if (AppUtils.isEmpty(launchers)) {
				return null;
			}
			for (LauncherEntry theEntry : launchers) {
				if (theEntry.name.equals(name)) {
					return theEntry;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns false without touching the target when the source lists no layouts or no database is
	 * set. The target is cleaned only after both checks pass.
	 */
	private boolean copyWidgets() {
		boolean ok = false;
		
		if(this.sourceNames == null || this.sourceNames.length <= 0) return ok;
		if(this.owner.database == null) return ok;
			
		this.cleanTarget();
		String srcDirPath = this.sourceDir.getBackupDir();
		String targetDirPath = this.targetDir.getBackupDir();
		
		String srcFilePath = srcDirPath + "appwidgets.xml";
		String targetFilePath = targetDirPath + "appwidgets.xml";
		// appwidgets.xml is required: if it fails to copy, the task stops with the target already
		// cleaned.
		ok = AppUtils.copyFile(srcFilePath, targetFilePath);
		if(!ok) return ok;
		
		boolean wallpaper = false;
		srcFilePath = srcDirPath + "wallpaper.pg";
		targetFilePath = targetDirPath + "wallpaper.pg";
		// A failed wallpaper copy does not fail the task. It only leaves date12 out of each row.
		wallpaper = AppUtils.copyFile(srcFilePath, targetFilePath);
		
		for(String name : this.sourceNames) {
			LauncherEntry srcEntry = this.findEntry(this.sourceDir, name);
			if(srcEntry == null) {
				// A listed layout with no matching launcher entry ends the task with false, so the
				// rows already inserted stay.
				return false;
			}
			
			// For a name "home" and id 3 this marker is "home_3.LAUNCHER_DATA".
			// LayoutPlanner.listLayoutNames cuts at the first underscore and gets "home" back.
			File layoutFile = new File(targetDirPath, srcEntry.name + "_" + srcEntry.id + ".LAUNCHER_DATA");
			if (!layoutFile.exists()) {
				try {
					// A failure here is only printed, and the row below is still inserted.
					layoutFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			ContentValues values = new ContentValues();
			values.put("mimetype", 1);
			values.put("date1", srcEntry.name);
			values.put("date2", srcEntry.label);
			values.put("date3", srcEntry.path);
			values.put("data4", srcEntry.id);
			values.put("date5", srcEntry.extra1);
			values.put("date6", srcEntry.extra2);
			values.put("date7", srcEntry.extra3);
			values.put("date8", srcEntry.extra4);
			values.put("date9", srcEntry.extra5);
			values.put("date10", layoutFile.getName());
			values.put("date11", "appwidgets.xml");
			if (wallpaper) {
				values.put("date12", "wallpaper.pg");
			}

			values.put("date13", srcEntry.name + ".tar.gz");
			ok = this.owner.database.insert("data", values);
			if(!ok) return ok;
			
			// The archive is copied under the listed name. findEntry matched that same name, so it
			// equals date13 in the row.
			srcFilePath = srcDirPath + name + ".tar.gz";
			targetFilePath = targetDirPath + name + ".tar.gz";
			ok = AppUtils.copyFile(srcFilePath, targetFilePath);
			if(!ok) return ok;
		}
		
		return ok;
	}
}
