package com.evrotia.go.backup.pro.data;

/**
 * Backup type defaults to APK_DATA.
 */
public class AppBackupTypeEntry extends BackupEntry {
    public AppBackupEntry.AppBackupType backupType = AppBackupEntry.AppBackupType.APK_DATA;
}
