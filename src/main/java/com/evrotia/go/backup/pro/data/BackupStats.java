package com.evrotia.go.backup.pro.data;

/**
 * This class contains various statistics of a BackupRecord instance. Only direct field 
 * access is supported for this class.
 */
public class BackupStats {
	/**
	 * BackupRecord fills these fields directly; a value missing from the source stays 0, null or
	 * false. backupSize is an int, so it cannot exceed Integer.MAX_VALUE bytes.
	 */
	public int appCount;
	public int smsCount;
	public int mmsCount;
	public int contactsCount;
	public int callLogCount;
	public long backupTime;

	public int softVersionCode;
	public String softVersionName;
	public int databaseVersion;
	public String osVersion;

	public int systemDataItemCount;

	/**
	 * Whether the backup record is backuped in root state
	 */
	public boolean isRoot;

	/**
	 * Backup size in bytes
	 */
	public int backupSize;

	/**
	 * Word count in dictionaries
	 */
	public int dictionaryWordCount;

	/**
	 * The path of backup wifi configuration file
	 */
	public String wifiPath;

	final BackupRecord owner;
	
	public BackupStats(BackupRecord owner) {
		this.owner = owner;
	}
}
