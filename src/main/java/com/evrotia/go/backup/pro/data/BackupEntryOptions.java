/*
 * Plain holder that the caller fills and each entry's backup reads; AppBackupEntry appends file
 * names directly to backupPath.
 */
package com.evrotia.go.backup.pro.data;

import com.evrotia.go.backup.pro.model.BackupDatabase;

/**
 * Options handed to a backup entry: the backup's database, the backup folder (ends with a
 * separator) and whether root may be used.
 */
public class BackupEntryOptions {

	public BackupDatabase database;

	public String backupPath;

	public boolean useRoot;
}
