/*
 * Copies the Wi-Fi config file into the backup folder through the root shell. It encrypts the copy
 * into wifi.encrypt with the backup tag and records it in the backup database. It also holds
 * runAsRoot and busybox, which the launcher entries use for their root commands.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.model.RootShell;

import java.io.File;

/**
 * Backs up the Wi-Fi configuration (root): the system's config file, copied through the root shell
 * and encrypted with the backup tag into wifi.encrypt, and the mimetype=6 row (file name, the
 * config's path).
 */
public class RootDataBackupEntry extends BaseBackupEntry {
	static final String WIFI_CONFIG = "/data/misc/wifi/wpa_supplicant.conf";
	private Context context;

	public RootDataBackupEntry(Context cxt) {
		context = cxt;
	}

	/** Runs a command in the root shell; true when root is there and the command exits with 0. */
	static boolean runAsRoot(Context cxt, String command) {
		RootShell shell = GoBackupApplication.getRootShellFrom(cxt);
		// No shell, or no root, gives false before any command runs.
		if (shell == null || !shell.isRootAvailable()) {
			return false;
		}
		// echo $? prints the command's exit status as the last line, and the newline sends the
		// whole line to the shell.
		String output = shell.execute(command + "; echo $?\n");
		// After trimming, the last line must be exactly 0; (?s) lets the optional prefix span
		// earlier output lines. For example, "out\n0\n" trims to "out\n0" and matches, while "1"
		// or "10" does not.
		return output != null && output.trim().matches("(?s)(.*\\n)?0");
	}

	/** The busybox binary the application puts in its files folder. */
	static String busybox(Context cxt) {
		return cxt.getFilesDir() + File.separator + BackupConstants.busyboxName;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof BackupEntryOptions) || callback == null) {
			return false;
		}
		BackupEntryOptions info = (BackupEntryOptions) dataInfo;
		File temp = new File(info.backupPath, "wifi.temp");
		boolean result = runAsRoot(cxt, "cat " + WIFI_CONFIG + " > " + temp.getPath())
				&& AppUtils.copyFile(temp, new File(info.backupPath, "wifi.encrypt"), BackupConstants.getBackupTag());
		// The plain temporary copy is deleted whether the root copy or the encryption failed.
		temp.delete();
		if (result) {
			ContentValues values = new ContentValues();
			values.put("mimetype", 6);
			values.put("date1", "wifi.encrypt");
			// date2 keeps the path the file was copied from.
			values.put("date2", WIFI_CONFIG);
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
		return context != null ? context.getString(R.string.wifi_access_points) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_wifi));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_SYSTEM_WIFI;
	}
}
