/*
 * Puts a launcher's settings back from the files LauncherBackupEntry wrote. Through the root
 * shell, it copies androidheart.db into the package's databases folder and unpacks the .golauncher
 * archive into the package's data folder. The target package comes from the constructor, not from
 * the backup. DATA_RESTORABLE is set only when a matching file exists.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;

/**
 * Restores a launcher's settings (root): its database from androidheart.db and its preferences
 * from the "package.golauncher" archive.
 */
public class LauncherSettingsRestoreEntry extends BaseRestoreEntry {
	private Context context;
	private String packageName;

	public LauncherSettingsRestoreEntry(Context cxt, String backupDir, String packageName) {
		context = cxt;
		this.packageName = packageName;
		if (hasSettingsBackup(backupDir)) {
			setRestorableState(RestorableState.DATA_RESTORABLE);
		}
	}

	/** The first file of the directory whose name contains ".golauncher", or null. */
	public static File findBackupFile(String dir) {
		// listFiles returns files in no defined order, so with several matching files, which one
		// is found is not fixed. A missing folder gives null and the loop ends at once.
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().contains(".golauncher")) {
				return files[i];
			}
		}
		return null;
	}

	/**
	 * Returns the same file as findBackupFile.
	 */
	public static File getSettingsFile(String dir) {
		return findBackupFile(dir);
	}

	public static boolean hasSettingsBackup(String dir) {
		return findBackupFile(dir) != null;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof RestoreEntryOptions) || callback == null) {
			return false;
		}
		String dir = ((RestoreEntryOptions) dataInfo).path;
		File settings = findBackupFile(dir);
		// Without a settings file no command runs. The database copy runs before the archive, and
		// a failed copy skips the archive. dir must end with a separator, because the paths are
		// concatenated.
		boolean result = settings != null
				&& RootDataBackupEntry.runAsRoot(cxt, "cat " + dir + "androidheart.db > /data/data/" + packageName
						+ "/databases/androidheart.db")
				&& RootDataBackupEntry.runAsRoot(cxt, RootDataBackupEntry.busybox(cxt) + " tar xzf " + settings.getPath()
						+ " -C /data/data/" + packageName);
		setState(result ? RestoreState.RESTORE_SUCCESSFUL : RestoreState.RESTORE_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		return true;
	}

	@Override
	public boolean isNeedReboot() {
		return false;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isNeedRootAuthority() {
		return true;
	}

	@Override
	public String getDescription() {
		return context != null ? context.getString(R.string.golauncher_setting) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_golauncher_setting));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_GOLAUNCHER_SETTING;
	}
}
