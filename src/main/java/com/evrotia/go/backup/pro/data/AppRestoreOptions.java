package com.evrotia.go.backup.pro.data;

/**
 * This class controls the behaviors of restoring a single app
 */
public class AppRestoreOptions extends RestoreEntryOptions {

	/**
	 * Restore enabled/disabled flag.
	 */
	public boolean enabled;

	/**
	 * Which parts of the app to restore.
	 */
	public AppRestoreEntry.AppRestoreType restoreType = AppRestoreEntry.AppRestoreType.APP;
}
