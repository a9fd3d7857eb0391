/*
 * Adds the app backup type to the backup entry options.
 */
package com.evrotia.go.backup.pro.data;

/**
 * Backup type defaults to APK_DATA.
 */
public class AppBackupOptions extends BackupEntryOptions {
    public AppBackupEntry.AppBackupType backupType = AppBackupEntry.AppBackupType.APK_DATA;
}
