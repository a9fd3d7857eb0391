package com.evrotia.go.backup.pro.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ConfigProperties;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.model.RootShell;
import com.evrotia.go.backup.pro.sms.SmsDataWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Backup record class.
 * This class represents a backup record stored in a backup directory.
 */
public class BackupRecord extends EntryGroupStore {

	/**
	 * Backup stats. May be null if no backup info could be read.
	 */
	private BackupStats stats;

	/**
	 * The backup date of this backup
	 */
	private Date backupDate;

	/**
	 * Size of the backup
	 */
	private long backupSize = -1;

	/**
	 * Whether we've loaded all the restore entries in this backup record.
	 * If this attribute is false, the following methods will first load all
	 * the restore entries from the backup database: <br />
	 * {@link #getEntries(EntryType)} <br />
	 * {@link #containsContacts()} <br />
	 * {@link #containsSms()} <br />
	 */
	private boolean restored = false;

	/**
	 * Set when no backup info could be read from the database; cleared when
	 * the info was read from the database or from a properties file.
	 */
	private boolean unreadable = true;

	/**
	 * The backup directory of this backup record
	 */
	private String backupDir;

	/**
	 * Create a new backup record.
	 * NOTE: the base info about the backup is loaded when the instance is
	 * created. You can get that info using {@link #getStats()}
	 * method. If you need to load all the entries in this backup, you can call
	 * {@link #loadAllEntries(Context)} method separately.
	 * 
	 * @param context The context used to read backup info from backup.
	 * @param backupDir The backup directory of the backup.
	 */
	public BackupRecord(Context context, String backupDir) {
		super(context);
		if (backupDir != null) {
			this.backupDir = AppUtils.normalizeDirPath(backupDir);
		}
		init();
	}

	/**
	 * Initialize the object
	 */
	private void init() {
		if (backupDir != null) {
			loadBackupInfo();
		}
	}

	/**
	 * Load the base info about this BackupRecord
	 */
	private void loadBackupInfo() {
		// The properties file is read first; the database is opened only when that file is
		// missing, empty or has no nonzero backup_time.
		if (readProperties()) {
			unreadable = false;
		} else {
			BackupDatabase database = openDatabase(getContext());
			unreadable = !loadStatsFromDatabase(database);
			closeDatabase(database);
		}
		updateDate();
	}

	/**
	 * Reads the summary counters from the "data" table. It returns false without touching stats
	 * unless the database file exists and holds at least one mimetype=9 row. It returns true only
	 * when a nonzero backup time was read.
	 */
	private boolean loadStatsFromDatabase(BackupDatabase database) {
		if (!new File(getDatabaseFile()).exists()) {
			return false;
		}
		if (database == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = database.query("data", null, "mimetype=9", null, null);
		} catch (Exception e) {
			return false;
		}
		if (cursor == null) {
			return false;
		}
		// This query only proves that a mimetype=9 row exists; the values come from the full-table
		// scan below.
		if (cursor.getCount() <= 0) {
			cursor.close();
			return false;
		}
		cursor.close();

		try {
			cursor = database.query("data", null, null, null, null);
		} catch (Exception e) {
		}

		if (cursor == null) {
			return false;
		}
		if (!cursor.moveToFirst()) {
			return false;
		}

		// This replaces any stats built from a properties file. A row whose columns cannot be read
		// is skipped, and a later row of the same mimetype overwrites an earlier one.
		stats = new BackupStats(this);
		do {
			try {
				final int type = cursor.getInt(cursor.getColumnIndex("mimetype"));
				switch (type) {
					// Count rows keep their value in date2; the mimetype=9 row spreads its summary
					// over date1 to date9 and data4.
					case 2 : {
						stats.smsCount = cursor.getInt(cursor.getColumnIndex("date2"));
						break;
					}
					case 3 : {
						stats.mmsCount = cursor.getInt(cursor.getColumnIndex("date2"));
						break;
					}
					case 4 : {
						stats.contactsCount = cursor.getInt(cursor.getColumnIndex("date2"));
						break;
					}
					case 5 : {
						stats.callLogCount = cursor.getInt(cursor.getColumnIndex("date2"));
						break;
					}
					case 6 : {
						stats.wifiPath = cursor.getString(cursor.getColumnIndex("date2"));
						break;
					}
					case 9 : {
						stats.softVersionCode = cursor.getInt(cursor.getColumnIndex("date1"));
						stats.softVersionName = cursor.getString(cursor.getColumnIndex("date2"));
						stats.osVersion = cursor.getString(cursor.getColumnIndex("date3"));
						stats.databaseVersion = cursor.getInt(cursor.getColumnIndex("data4"));
						stats.backupTime = cursor.getLong(cursor.getColumnIndex("date5"));
						stats.isRoot = cursor.getInt(cursor.getColumnIndex("date6")) == 1;
						stats.appCount = cursor.getInt(cursor.getColumnIndex("date7"));
						stats.systemDataItemCount = cursor.getInt(cursor.getColumnIndex("date8"));
						stats.backupSize = cursor.getInt(cursor.getColumnIndex("date9"));
						break;
					}
					case 10 : {
						stats.dictionaryWordCount = cursor.getInt(cursor.getColumnIndex("date2"));
						break;
					}
					default :
						break;
				}
			} catch (Exception e) {
			}
		} while (cursor.moveToNext());

		cursor.close();

		return stats.backupTime != 0;
	}

	/**
	 * Read the backup properties file into memory and create the stats
	 * 
	 * @return whether a properties file with a backup time was loaded
	 */
	private boolean readProperties() {
		String propertiesFile = backupDir + "backup.propertie";

		File file = new File(propertiesFile);
		// A missing or zero-length file counts as no properties and leaves stats untouched.
		if (!file.exists() || file.length() == 0) {
			return false;
		}

		final ConfigProperties properties = new ConfigProperties(getContext(), file.getAbsolutePath());
		// Stats are created as soon as the file is non-empty, even if this method then returns
		// false, so the database may replace them afterwards.
		stats = new BackupStats(this);
		{ // extract info from the backup properties file
			final String SOFT_VERSION_CODE_KEY = "soft_version_code";
			final String SOFT_VERSION_NAME_KEY = "soft_version_name";
			final String OS_VERSION_KEY = "os_version";
			final String DATABASE_VERSION_KEY = "database_version";
			final String APP_ITEM_COUNT_KEY = "app_item_count";
			final String SYSTEM_DATA_ITEMCOUNT_KEY = "system_data_item_count";
			final String BACUPTIME_KEY = "backup_time";
			final String SMSCOUNT_KEY = "sms_count";
			final String MMSCOUNT_KEY = "mms_count";
			final String CONTACTSCOUNT_KEY = "contacts_count";
			final String CALLLOGCOUNT_KEY = "calllog_count";
			final String DICTONARYCOUNT_KEY = "dictionary_word_count";
			final String ISROOT_KEY = "isRoot";
			final String QUICK_BACKUP_WIFI_FILE_KEY = "wifi_path";
			final String BACKUP_SIZE_KEY = "backup_size";

			// Absent keys give 0, or null for strings. A present but non-numeric value makes
			// Integer.valueOf or Long.valueOf throw NumberFormatException, which is not caught
			// here and reaches the caller.
			String value = properties.getValue(APP_ITEM_COUNT_KEY);
			stats.appCount = value == null ? 0 : Integer.valueOf(value);
			value = properties.getValue(BACUPTIME_KEY);
			stats.backupTime = value == null ? 0 : Long.valueOf(value);
			value = properties.getValue(CALLLOGCOUNT_KEY);
			stats.callLogCount = value == null ? 0 : Integer.valueOf(value);
			value = properties.getValue(CONTACTSCOUNT_KEY);
			stats.contactsCount = value == null ? 0 : Integer.valueOf(value);
			value = properties.getValue(DATABASE_VERSION_KEY);
			stats.databaseVersion = value == null ? 0 : Integer.valueOf(value);
			// Boolean.valueOf gives true only for "true" in any letter case; a missing key or any
			// other text gives false.
			stats.isRoot = Boolean.valueOf(properties.getValue(ISROOT_KEY));
			value = properties.getValue(MMSCOUNT_KEY);
			stats.mmsCount = value == null ? 0 : Integer.valueOf(value);
			stats.osVersion = properties.getValue(OS_VERSION_KEY);
			value = properties.getValue(SMSCOUNT_KEY);
			stats.smsCount = value == null ? 0 : Integer.valueOf(value);
			value = properties.getValue(SOFT_VERSION_CODE_KEY);
			stats.softVersionCode = value == null ? 0 : Integer.valueOf(value);
			stats.softVersionName = properties.getValue(SOFT_VERSION_NAME_KEY);
			value = properties.getValue(BACKUP_SIZE_KEY);
			stats.backupSize = value == null ? 0 : Integer.valueOf(value);
			value = properties.getValue(SYSTEM_DATA_ITEMCOUNT_KEY);
			stats.systemDataItemCount = value == null ? 0 : Integer.valueOf(value);
			value = properties.getValue(DICTONARYCOUNT_KEY);
			stats.dictionaryWordCount = value == null ? 0 : Integer.valueOf(value);
			stats.wifiPath = properties.getValue(QUICK_BACKUP_WIFI_FILE_KEY);
		}
		// A file without a nonzero backup_time counts as unread, so the caller falls back to the
		// database.
		return stats.backupTime != 0;
	}

	/**
	 * Whether there is a properties file in the backup data.
	 * 
	 * @return
	 */
	public boolean hasPropertiesFile() {
		return new File(backupDir + "backup.propertie").exists();
	}

	/**
	 * Exports the properties file to the database and reloads the backup info.
	 * 
	 * @return
	 */
	public boolean exportToDatabase() {
		File file = new File(backupDir + "backup.propertie");

		if (!file.exists()) {
			return false;
		}

		boolean success = false;
		BackupDatabase database = openDatabase(getContext());
		// Without an openable database this returns false and nothing is reloaded.
		if (database != null) {
			success = database.importProperties(new ConfigProperties(getContext(), file.getAbsolutePath()), backupDir);
			closeDatabase(database);
			// The file is deleted only after a successful import, so a failed import leaves it in
			// place for another attempt. After a delete, the reload reads from the database.
			if (success) {
				// remove the exported properties file
				AppUtils.deletePath(AppUtils.normalizeDirPath(backupDir) + "backup.propertie");
			}
			// reload the backup info
			loadBackupInfo();
		}
		return success;
	}

	/**
	 * Whether there is an error while reading this backup record
	 * 
	 * @return
	 */
	public boolean isUnreadable() {
		return unreadable;
	}

	/**
	 * @return the backup directory of this backup record.
	 */
	public String getBackupDir() {
		return backupDir;
	}

	/**
	 * @return the count of the apps contained in this backup record
	 */
	public int getAppCount() {
		// Once entries are loaded, the count comes from the loaded app group instead of the stored
		// statistic.
		if (isRestored()) {
			return getEntryCount("group_app");
		}
		return (stats == null) ? 0 : stats.appCount;
	}

	/**
	 * @return the count of the contacts contained in the backup record
	 */
	public int getContactsCount() {
		// The stored count is reported only when the data is present: in the backup files before
		// loading, in the loaded entries after. The count getters below follow the same rule.
		return (containsContacts() && stats != null) ? stats.contactsCount : 0;
	}

	/**
	 * @return the count of the sms's contained in this backup record.
	 */
	public int getSmsCount() {
		return (containsSms() && stats != null) ? stats.smsCount : 0;
	}

	/**
	 * @return the count of the mms's contained in this backup record.
	 */
	public int getMmsCount() {
		return (containsMms() && stats != null) ? stats.mmsCount : 0;
	}

	/**
	 * @return the count of the call history items contained in this backup record.
	 */
	public int getCallLogCount() {
		return (containsCallHistory() && stats != null) ? stats.callLogCount : 0;
	}

	/**
	 * @return the count of the words contained in this backup record.
	 */
	public int getDictionaryWordCount() {
		return (containsDictionary() && stats != null) ? stats.dictionaryWordCount : 0;
	}

	/**
	 * Whether all the entries for this backup record has been loaded from database
	 * 
	 * @return
	 */
	public boolean isRestored() {
		return restored;
	}

	/**
	 * Loads all the restore entries of the backup record into
	 * this BackupRecord object. The following methods depend on this method
	 * to work correctly:<br />
	 * {@link #getEntries(EntryType)} <br />
	 * {@link #containsContacts()} <br />
	 * {@link #containsSms()} <br />
	 * You may need to deliver your own context object to this method call because
	 * you may need provide an application context instance which can get the root
	 * access.
	 * 
	 * @param context The context object used to load the data. NOTE: You may
	 *            need to deliver your own context object because you may need
	 *            provide an application context instance which can get the root
	 *            access.
	 * @return false if the context is null, true otherwise
	 */
	public boolean loadAllEntries(Context context) {
		// The passed context serves the package and root-shell lookups and the app and launcher
		// data entries. The database and the other system entries use the record's own context.
		if (context == null) {
			return false;
		}

		// omit the duplicated loading
		clearEntries();
		// If the database cannot be opened, apps and launcher data are skipped. The file-based
		// system entries are still added and the record is still marked loaded.
		BackupDatabase database = openDatabase(getContext());

		// app
		restoreApps(context, database);
		// System entries enter group_system in this fixed order, which is their order before the
		// reordering below.
		addSmsGroup();
		addMmsGroup();
		addContactsGroup();
		addCallHistoryGroup();
		addGoLauncherGroup(context);
		addWifiGroup(context);
		addLauncherDataGroup(context, database);
		addDictionaryGroup();

		/*
		 * Move restore entries that are not prioritized to the end of their group
		 */
		Iterator<? extends List<BaseEntry>> iterator = iterateEntries();
		// Non-prioritized restore entries are removed through the iterator, which avoids
		// ConcurrentModificationException. They are then appended in their original relative
		// order.
		while (iterator.hasNext()) {
			List<BaseEntry> entries = iterator.next();
			Collection<BaseEntry> ignoredConflictEntries = new ArrayList<BaseEntry>();
			Iterator<BaseEntry> iter = entries.iterator();
			while (iter.hasNext()) {
				BaseEntry baseEntry = iter.next();
				if (baseEntry instanceof BaseRestoreEntry && !((BaseRestoreEntry) baseEntry).isPrioritized()) {
					ignoredConflictEntries.add(baseEntry);
					iter.remove();
				}
			}

			entries.addAll(ignoredConflictEntries);
		}

		closeDatabase(database);
		// This is set even when the database was unavailable, so getEntries and isEmpty will not
		// retry the load on their own.
		restored = true;
		return true;
	}

	/**
	 * Run your backup entry loading asynchronized. Use {@link #loadAllEntries(Context)}
	 * if you want load data synchronized.
	 * 
	 * @param context The context to load data with
	 * @param listener Progress callback
	 * @return Whether the loading task was started.
	 */
	public boolean runAsync(Context context, ProgressCallback listener) {
		// Every call starts a new thread; the load and both callbacks run on that thread, not the
		// caller's.
		if (context == null || listener == null) {
			return false;
		}
		new Thread(new LoadEntriesTask(this, listener, context)).start();
		return true;
	}

	/**
	 * @return the time when this backup was taken.
	 */
	@Override
	public Date getDate() {
		return backupDate;
	}

	/**
	 * Leaves backupDate unchanged when stats is null (null on first load). A backupTime of 0 gives
	 * the epoch date.
	 */
	public void updateDate() {
		if (stats != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(stats.backupTime);
			backupDate = calendar.getTime();
		}
	}

	/**
	 * @return the size of the backup in bytes
	 */
	@Override
	public long getSize() {
		// The stored size overwrites the cached value on every call, so a stored 0 makes the
		// directory size be recomputed each time. Without stats, a computed size is cached after
		// the first call. A missing directory yields 0 or -1.
		if (stats != null) {
			backupSize = stats.backupSize;
		}
		if (backupSize <= 0) {
			// fall back to the size read from the file system
			File dir = new File(backupDir);
			if (dir.exists()) {
				backupSize = AppUtils.getFileSize(dir.getAbsolutePath());
			}
		}
		return backupSize;
	}

	@Override
	protected boolean acceptsEntry(BaseEntry entry) {
		return (entry instanceof BaseRestoreEntry);
	}

	/**
	 * Get all the restore entries with the given type in your backup record.
	 * 
	 * @param type The type of the entry you queries
	 * @return all the restore entries with the given type.
	 */
	public List getEntries(EntryType type) {
		// Returns null, not an empty list, for a null type or when nothing matches. If entries are
		// not loaded yet, this first runs a full synchronous load, database reads included.
		if (type == null) {
			return null;
		}

		if (!isRestored()) {
			loadAllEntries(getContext());
		}

		Iterator<? extends List<BaseEntry>> iterator = iterateEntries();
		List result = null;
		while (iterator.hasNext()) {
			for (BaseEntry baseEntry : iterator.next()) {
				if (baseEntry.getType() == type) {
					if (result == null) {
						result = new ArrayList();
					}
					result.add((BaseRestoreEntry) baseEntry);
				}
			}
		}
		return result;
	}

	private boolean hasEntries(EntryType type) {
		List entries = getEntries(type);
		return entries != null && entries.size() > 0;
	}

	/**
	 * Export the contacts to a export file
	 * 
	 * @param context
	 * @param exportFilePath The path of the export file
	 * @return
	 */
	public boolean exportContacts(Context context, String exportFilePath) {
		if (exportFilePath == null || !hasContacts()) {
			return false;
		}
		boolean success = false;
		File contactsVcfFile = ContactsRestoreEntry.getContactsFile(backupDir);
		if (contactsVcfFile != null && contactsVcfFile.exists()) {
			success = AppUtils.exportContactsFile(context, contactsVcfFile, exportFilePath);
		}
		// The contacts file is deleted after the export attempt whether or not it succeeded.
		if (contactsVcfFile != null && contactsVcfFile.exists()) {
			contactsVcfFile.delete();
		}
		return success;
	}

	/**
	 * Export the SMSs which contains in this backup record to the export file.
	 * 
	 * @param context The context to use.
	 * @param exportFilePath The path of the export file
	 */
	public boolean exportSms(Context context, String exportFilePath) {
		if (exportFilePath != null && hasSms()) {
			// exportFilePath is taken as relative to the storage root, which is prefixed here.
			return SmsDataWriter.exportToFile(backupDir + "sms.dat", AppUtils.getStorageRootPath()
					+ exportFilePath, BackupConstants.getBackupTag());
		}
		return false;
	}

	/**
	 * Checks up the contacts file existence.
	 * 
	 * @return whether the contacts file exists.
	 */
	public boolean hasContacts() {
		File contactsVcfFile = ContactsRestoreEntry.findContactsFile(new File(backupDir));
		return contactsVcfFile != null && contactsVcfFile.exists();
	}

	public boolean hasMms() {
		return MmsRestoreEntry.hasRestorableBackup(new File(backupDir));
	}

	/**
	 * Check up the sms data file existence
	 * 
	 * @return whether the sms data file exist
	 */
	private boolean hasSms() {
		return SmsRestoreEntry.findSmsBackup(backupDir) != null;
	}

	public boolean hasCallHistory() {
		return CallHistoryRestoreEntry.findCallLogBackup(backupDir) != null;
	}

	public boolean hasGoLauncherSettings() {
		return LauncherSettingsRestoreEntry.hasSettingsBackup(backupDir);
	}

	public boolean hasWifi() {
		return WifiRestoreEntry.findWifiBackup(backupDir) != null;
	}

	private boolean hasDictionary() {
		File file = UserDictionaryRestoreEntry.getDictionaryFile(new File(backupDir));
		return file != null && file.exists();
	}

	public boolean hasLauncherData() {
		return LauncherLayoutRestoreEntry.hasLauncherDataBackup(backupDir);
	}

	/**
	 * Checks whether the backup record contains contacts: from the backup files
	 * if the entries are not loaded, from the loaded entries otherwise.
	 * 
	 * @return whether the contacts entry is contains in backup record
	 */
	public boolean containsContacts() {
		// Before loading, presence comes from the backup files; after loading, from the entries
		// actually added. The two can differ: wifi and launcher data entries need root, and
		// launcher settings need the queried launcher package installed.
		return (!isRestored()) ? hasContacts() : hasEntries(EntryType.TYPE_USER_CONTACTS);
	}

	public boolean containsSms() {
		return (!isRestored()) ? hasSms() : hasEntries(EntryType.TYPE_USER_SMS);
	}

	public boolean containsMms() {
		return (!isRestored()) ? hasMms() : hasEntries(EntryType.TYPE_USER_MMS);
	}

	public boolean containsCallHistory() {
		return (!isRestored()) ? hasCallHistory() : hasEntries(EntryType.TYPE_USER_CALL_HISTORY);
	}

	public boolean containsGoLauncherSettings() {
		return (!isRestored()) ? hasGoLauncherSettings() : hasEntries(EntryType.TYPE_USER_GOLAUNCHER_SETTING);
	}

	public boolean containsWifi() {
		return (!isRestored()) ? hasWifi() : hasEntries(EntryType.TYPE_SYSTEM_WIFI);
	}

	public boolean containsDictionary() {
		return (!isRestored()) ? hasDictionary() : hasEntries(EntryType.TYPE_USER_DICTIONARY);
	}

	public boolean containsLauncherData() {
		return (!isRestored()) ? hasLauncherData() : hasEntries(EntryType.TYPE_SYSTEM_LAUNCHER_DATA);
	}

	/**
	 * Open the backup database
	 * 
	 * @return
	 */
	private BackupDatabase openDatabase(Context context) {
		// Returns null when the context is null, the database file is missing or, on old SDKs, the
		// copy fails.
		if (context == null) {
			return null;
		}

		BackupDatabase database = null;

		String filePath = getDatabaseFile();
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		// on old SDK versions the database is copied into the app's database directory first
		boolean isUseCopy = AppUtils.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_MR1;
		if (isUseCopy) {
			// The copy is named after the backup time: a backup time of 1500 gives "1500_"
			// followed by the database file name. Before that time is read, the current time serves.
			long copyTime = backupDate != null ? backupDate.getTime() : System.currentTimeMillis();
			String databaseName = copyTime + "_" + BackupDatabase.getDatabaseFileName();
			File newDatabaseFile = context.getDatabasePath(databaseName);
			String newDatabaseFilePath = newDatabaseFile != null ? newDatabaseFile.getAbsolutePath() : AppUtils.getDatabaseFilePath(context,
					databaseName);
			if (AppUtils.copyFile(file.getAbsolutePath(), newDatabaseFilePath)) {
				database = new BackupDatabase(context, databaseName, BackupDatabase.getDatabaseVersion());
			}
		} else {
			database = new BackupDatabase(context, filePath, BackupDatabase.getDatabaseVersion());
		}

		return database;
	}

	private void closeDatabase(BackupDatabase database) {
		if (database != null) {
			database.close();
			// Below FROYO (API 8) is the same range in which openDatabase works on a copy, so only
			// that copy is deleted and the backup's own file stays.
			if (AppUtils.getSdkVersion() < Build.VERSION_CODES.FROYO) {
				getContext().deleteDatabase(database.getDatabaseName());
			}
		}
	}

	/**
	 * Get the backup database file
	 * 
	 * @return
	 */
	private String getDatabaseFile() {
		return AppUtils.normalizeDirPath(getBackupDir()) + BackupDatabase.getDatabaseFileName();
	}

	/**
	 * Load app entries from app_table in database.
	 * 
	 * @param context
	 * @param database
	 * @return whether the app information is load successfully
	 */
	private boolean restoreApps(Context context, BackupDatabase database) {
		// An exception after the table is read is printed and gives false; app entries added
		// before it remain.
		if (database == null) {
			return false;
		}

		List<AppInfo> appsList = readAppTable(database);

		try {
			if (appsList != null) {
				List<AppRestoreEntry> appEntries = new ArrayList<AppRestoreEntry>();
				for (AppInfo appInfo : appsList) {
					appEntries.add(new AppRestoreEntry(appInfo, backupDir));
				}
				addEntries("group_app", appEntries);
				sortApps();
			}

			// When the backup's database version is older than the current one, the app's own
			// database file of the same name is copied over the backup's database file.
			if (stats != null && stats.databaseVersion < BackupDatabase.getDatabaseVersion()) {
				String copyDatabasePath = AppUtils.getDatabaseFilePath(context, BackupDatabase.getDatabaseFileName());
				AppUtils.copyFile(copyDatabasePath, getDatabaseFile());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Read app_table items from the backup database
	 * 
	 * @param database
	 * @return
	 */
	private List<AppInfo> readAppTable(BackupDatabase database) {
		// Returns null for a missing or empty app_table, not an empty list. Rows that fail to read
		// are skipped, and the icon stays null when its blob cannot be decoded.
		if (database == null) {
			return null;
		}

		Cursor appCursor = database.query("app_table", null, null, null, null);
		if (appCursor == null) {
			return null;
		}
		if (appCursor.getCount() <= 0) {
			appCursor.close();
			return null;
		}

		List<AppInfo> appsList = new ArrayList<AppInfo>();

		if (appCursor.moveToFirst()) {
			do {
				try {
					AppInfo infoItem = new AppInfo();
					infoItem.appLabel = appCursor.getString(appCursor.getColumnIndex("app_name"));
					infoItem.cacheSize = appCursor.getLong(appCursor.getColumnIndex("app_cache_size"));
					infoItem.size = appCursor.getLong(appCursor.getColumnIndex("app_code_size"));
					infoItem.dataSize = appCursor.getLong(appCursor.getColumnIndex("app_data_size"));
					byte[] iconByte = appCursor.getBlob(appCursor.getColumnIndex("app_icon"));
					Bitmap icon = AppUtils.decodeBitmap(iconByte);
					infoItem.icon = (icon == null) ? null : new BitmapDrawable(icon);
					infoItem.packageName = appCursor.getString(appCursor.getColumnIndex("app_package"));
					infoItem.sourceDir = appCursor.getString(appCursor.getColumnIndex("app_path"));
					infoItem.dataDir = appCursor.getString(appCursor.getColumnIndex("app_data_path"));
					infoItem.appType = appCursor.getInt(appCursor.getColumnIndex("app_type"));
					infoItem.versionCode = appCursor.getInt(appCursor.getColumnIndex("app_version_code"));
					infoItem.versionName = appCursor.getString(appCursor.getColumnIndex("app_version_name"));

					appsList.add(infoItem);
				} catch (Exception e) {
				}

			} while (appCursor.moveToNext());
		}

		appCursor.close();

		return appsList;
	}

	/**
	 * Sort the entries of the app group
	 */
	public void sortApps() {
		List<AppRestoreEntry> apps = (List<AppRestoreEntry>) getGroup("group_app");
		if (apps != null && apps.size() > 1) {
			Collections.sort(apps, new AppRestoreNameComparator());
		}
	}

	/**
	 * Add sms backup entry to the group system
	 * 
	 * @return whether the sms backups is contained in backup record
	 */
	private boolean addSmsGroup() {
		if (hasSms()) {
			addEntry("group_system", new SmsRestoreEntry(getContext(), backupDir));
			return true;
		}
		return false;
	}

	private boolean addMmsGroup() {
		if (hasMms()) {
			addEntry("group_system", new MmsRestoreEntry(getContext(), backupDir));
			return true;
		}
		return false;
	}

	/**
	 * Add contacts backup entry to the group system
	 * 
	 * @return whether the contacts backups is contained in backup record
	 */
	private boolean addContactsGroup() {
		if (hasContacts()) {
			addEntry("group_system", new ContactsRestoreEntry(getContext(), backupDir));
			return true;
		}
		return false;
	}

	private boolean addCallHistoryGroup() {
		if (hasCallHistory()) {
			addEntry("group_system", new CallHistoryRestoreEntry(getContext(), backupDir));
			return true;
		}
		return false;
	}

	private boolean addDictionaryGroup() {
		if (hasDictionary()) {
			addEntry("group_system", new UserDictionaryRestoreEntry(getContext(), backupDir));
			return true;
		}
		return false;
	}

	private boolean addGoLauncherGroup(Context context) {
		PackageInfo go = null;
		try {
			// A missing package raises NameNotFoundException, which is caught and leaves go null,
			// so no entry is added.
			go = context.getPackageManager().getPackageInfo("com.gau.go.launcherex", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (go == null) {
			return false;
		}
		File launcherSettingsBackup = LauncherSettingsRestoreEntry.getSettingsFile(backupDir);
		if (launcherSettingsBackup == null) {
			return false;
		}
		String fileName = launcherSettingsBackup.getName();
		// The package name is the file name up to ".golauncher", so "a.b.golauncher" gives "a.b".
		// A name without that text makes indexOf return -1 and substring throw.
		String packageName = fileName.substring(0, fileName.indexOf(".golauncher"));
		addEntry("group_system", new LauncherSettingsRestoreEntry(getContext(), backupDir, packageName));
		return true;
	}

	private void addWifiGroup(Context context) {
		RootShell rootShell = null;
		try {
			// An application context that is not GoBackupApplication fails the cast; the exception
			// is caught and the wifi entry is skipped.
			rootShell = ((GoBackupApplication) context.getApplicationContext()).getRootShell();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Needs root and a "wifi.encrypt" file directly inside the backup directory.
		if (rootShell != null && rootShell.isRootAvailable() && new File(backupDir, "wifi.encrypt").exists()) {
			addEntry("group_system", new WifiRestoreEntry(getContext(), backupDir, backupDir + "wifi.encrypt"));
		}
	}

	private void addLauncherDataGroup(Context context, BackupDatabase database) {
		{
			// add the launcher data backup (root)
			RootShell rootShell = null;
			try {
				rootShell = ((GoBackupApplication) context.getApplicationContext()).getRootShell();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Needs root and an open database; a null result from fromDatabase adds nothing.
			if (rootShell != null && rootShell.isRootAvailable() && database != null) {
				LauncherLayoutRestoreEntry backupEntry = LauncherLayoutRestoreEntry.fromDatabase(context, database, backupDir);
				if (backupEntry != null) {
					addEntry("group_system", backupEntry);
				}
			}
		}
	}

	public void delete() {
		AppUtils.deletePath(getBackupDir());
	}

	/**
	 * Decided only from the directory path containing "smart_merged_backup".
	 */
	public boolean isSmartMerged() {
		String dir = getBackupDir();
		return dir != null && dir.contains("smart_merged_backup");
	}

	public BackupStats getStats() {
		return stats;
	}

	@Override
	public boolean isEmpty() {
		// Forces a full synchronous load first, so the answer reflects loaded entries rather than
		// the stats.
		if (!isRestored()) {
			loadAllEntries(getContext());
		}
		return super.isEmpty();
	}
}
