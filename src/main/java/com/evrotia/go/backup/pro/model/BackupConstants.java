package com.evrotia.go.backup.pro.model;

public class BackupConstants {

    /**
     * These names are public and non-final, so any caller can reassign them.
     */
    public static String appName = "GOBackup";

    public static String allBackupName = "AllBackup";
    /** Configure db name. */
    public static String configDbName = "backup_config.db";

    /** Backup directory name. */
    public static String backupDirName = "backup";
    public static String busyboxName = "busybox";

    /** @return The backup tag name */
    public static String getBackupTag() {
        return "GO_BACKUP";
    }
}
