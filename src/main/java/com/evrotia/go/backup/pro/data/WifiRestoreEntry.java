/*
 * Restores Wi-Fi settings from a backup. The constructor marks the entry restorable when the given
 * wifiFile exists. restore() decrypts that file with the backup tag into wifi.temp beside it. It
 * then copies the plain copy over RootDataBackupEntry.WIFI_CONFIG with
 * RootDataBackupEntry.runAsRoot. The temp file is deleted afterwards either way.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.DesFileCrypter;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;

/**
 * Restores the Wi-Fi configuration (root): decrypts wifi.encrypt and writes it over the system's
 * config file through the root shell.
 */
public class WifiRestoreEntry extends BaseRestoreEntry {
	private Context context;
	/**
	 * The encrypted file chosen by the caller; both the restorable check and restore read this
	 * path, not backupDir.
	 */
	private String wifiFile;

	public WifiRestoreEntry(Context cxt, String backupDir, String wifiFile) {
		context = cxt;
		this.wifiFile = wifiFile;
		if (new File(wifiFile).exists()) {
			setRestorableState(RestorableState.DATA_RESTORABLE);
		}
	}

	/** The backup's wifi.encrypt, or null. */
	public static File findWifiBackup(String dir) {
		File file = new File(dir, "wifi.encrypt");
		return file.exists() ? file : null;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		// dataInfo isn't checked here because restore() never reads it.
		if (cxt == null || callback == null) {
			return false;
		}
		File src = new File(wifiFile);
		File temp = new File(src.getParent(), "wifi.temp");
		// Short-circuit: the root copy runs only if decryption succeeded.
		boolean result = new DesFileCrypter().decrypt(src, temp, BackupConstants.getBackupTag())
				&& RootDataBackupEntry.runAsRoot(cxt, "cat " + temp.getPath() + " > " + RootDataBackupEntry.WIFI_CONFIG);
		// Deleted on success and failure, so the decrypted copy doesn't stay in the backup folder.
		temp.delete();
		setState(result ? RestoreState.RESTORE_SUCCESSFUL : RestoreState.RESTORE_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		// Returns true once the entry has been processed; success or failure is reported through
		// onEntryDone.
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
