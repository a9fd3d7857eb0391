/*
 * Copies one launcher's database and shared preferences out of its private data folder, through
 * the root shell, into the backup folder. It then records both file names in the backup database.
 * The database copy runs first, the archive is made only if the copy succeeded, and the row is
 * written only if both succeeded. LauncherSettingsRestoreEntry reverses these steps.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.model.ProgressCallback;

/**
 * Backs up the settings of the launcher LAUNCHER_PACKAGE (root): its database as androidheart.db
 * and its preferences as "package.golauncher" (a tar.gz), and the mimetype=7 row.
 */
public class LauncherBackupEntry extends BaseBackupEntry {
	static final String LAUNCHER_PACKAGE = "com.gau.go.launcherex";
	private Context context;

	public LauncherBackupEntry(Context cxt) {
		context = cxt;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof BackupEntryOptions) || callback == null) {
			return false;
		}
		BackupEntryOptions info = (BackupEntryOptions) dataInfo;
		// The archive name ends in .golauncher, the part that LauncherSettingsRestoreEntry
		// searches for in the backup folder.
		String settings = LAUNCHER_PACKAGE + ".golauncher";
		// Paths are joined by plain concatenation, so backupPath must end with a separator. -C
		// makes the archive hold shared_prefs relative to the package's data folder.
		boolean result = RootDataBackupEntry.runAsRoot(cxt, "cat /data/data/" + LAUNCHER_PACKAGE
				+ "/databases/androidheart.db > " + info.backupPath + "androidheart.db")
				&& RootDataBackupEntry.runAsRoot(cxt, RootDataBackupEntry.busybox(cxt) + " tar czf " + info.backupPath
						+ settings + " -C /data/data/" + LAUNCHER_PACKAGE + " shared_prefs");
		if (result) {
			ContentValues values = new ContentValues();
			values.put("mimetype", 7);
			values.put("date1", settings);
			values.put("date2", "androidheart.db");
			result = info.database.insert("data", values);
		}
		setState(result ? BackupState.BACKUP_SUCCESSFUL : BackupState.BACKUP_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		return true;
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
