/*
 * Keeps the process-wide lists of backups found on storage: regular backups, kept sorted newest
 * first, and merged backups stored in smart_merged_backup folders. It also caches installed
 * packages. refresh clears both lists and rescans every storage path. reload drops records whose
 * folders are gone and adds unknown folders from the SD card backup directory. addBackup,
 * removeBackup and deleteBackup change one record at a time. It also starts task creation on a new
 * thread and can write a minimal backup with its own metadata database. Only the installedPackages
 * map is accessed under a lock, packageLock.
 */
package com.evrotia.go.backup.pro.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.schedules.BackgroundHandler;
import com.evrotia.go.backup.pro.schedules.BackupPlan.BackupType;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackupManager {

	private static BackupManager instance = null;

	/**
	 * Lazily creates the single shared instance. The method is synchronized, so concurrent first
	 * calls get the same object.
	 */
	public static synchronized BackupManager getInstance() {
		if(instance == null) {
			instance = new BackupManager();
		}
		
		return instance;
	}
	
	private BackupableRecord currentTask;
	private BackupManager() {
		this.scannedBackups = null;
		this.mergedBackups = null;
		this.currentTask = null;
		
		// packageLock is a zero-length array used only as the monitor for installedPackages.
		this.installedPackages = new HashMap();
		this.packageLock = new byte[0];
		this.dateComparator = new BackupDateComparator(this);
	}
	
	/**
	 * Throws for a null context. Falls back to the default backup directory when no storage paths
	 * are reported. Records are built with the application context.
	 */
	public void refresh(Context context) {
		if(context == null)
			throw new IllegalArgumentException("context cannot be null");
		
		clearAll();
		
		String dirs[] = AppUtils.getStoragePaths();
		if(dirs == null || dirs.length < 1) {
			dirs = new String[] { AppUtils.getDefaultBackupDir() };
		}
		
		final Context appContext = context.getApplicationContext();
		
		// load backups from sdcards 
		loadBackups(appContext, dirs);
		
		// and merged backups
		loadMergedBackups(appContext, dirs);
	}
	
	public BackupableRecord getCurrentTask() {
		return currentTask;
	}
	
	/**
	 * Replaces currentTask without canceling the previous one; startTaskAsync is the path that
	 * cancels first.
	 */
	public BackupableRecord createTask(Context context, BackupType backupType) {
		BackupEntryBuilder builder = new BackupEntryBuilder(this, context);
		currentTask = builder.buildBackupGroups(backupType);
		return currentTask;
	}
	
	public void startTaskAsync(Context context, BackupType backupType, 
			ModelCallback callback) {
		// Cancels and clears the current task on the calling thread before the new thread builds
		// the next one.
		cancelCurrentTask();
		new Thread(new BackupTaskRunnable(this, callback, context, backupType)).start();
	}
	
	public void cancelCurrentTask() {
		if(currentTask != null)
			currentTask.cancel();
		currentTask = null;
	}
	
	/**
	 * Unlike refresh, keeps the existing records. It drops those whose folder is gone and then
	 * adds new ones. Only the SD card location is scanned, not every storage path.
	 */
	public void reload(Context context) {
		removeMissingBackups();
		scanLocalBackups(context);
	}
	
	// Scan local backup and add unexisted backups.
	private void scanLocalBackups(Context context) {
		if(context == null)
			return;
		final Context appContext = context.getApplicationContext();
		
		// try to load backups from the backup folder on the sd card
		String backupDir = AppUtils.getSdCardPath() 
				+ File.separator + BackupConstants.appName 
				+ File.separator + BackupConstants.allBackupName;

		File f = new File(backupDir);
		if(!f.exists())
			return;
		
		File subDirs[] = f.listFiles();
		if(subDirs == null || subDirs.length < 1)
			return;
		
		// Collect all known backups.
		Set set = collectKnownPaths();

		for(File backup : subDirs) {
			String path = AppUtils.normalizePath(backup.getAbsolutePath());

			// check to see if the path existed
			if(AppUtils.isEmpty(set) || !set.contains(path)) {
				addBackup(new BackupRecord(appContext, path));
			}
		}
		if(set != null)
			set.clear();
	}
	
	/**
	 * Returns null rather than an empty set when no records are known. The set holds each record's
	 * getBackupDir, which is compared with normalized absolute paths.
	 */
	private Set collectKnownPaths() {
		int count = 0;
		count += (scannedBackups != null ? scannedBackups.size() : 0);
		count += (mergedBackups != null ? mergedBackups.size() : 0);
		if(count < 1)
			return null;
		
		Set set = new HashSet(count);
		
		if(scannedBackups != null) {
			for(BackupItem item : (List<BackupItem>) scannedBackups) {
				set.add(((BackupRecord)item).getBackupDir());
			}
		}
		
		if(mergedBackups != null) {
			for(BackupItem item : (List<BackupItem>) mergedBackups) {
				set.add(((BackupRecord)item).getBackupDir());
			}
		}
	
		return set;
	}
	
	/**
	 * Removes through the iterator, so the lists can be changed while they are walked.
	 */
	private void removeMissingBackups() {
		if(scannedBackups != null) {
			for(Iterator i = scannedBackups.iterator(); i.hasNext();) {
				BackupRecord item = (BackupRecord)i.next();
				// 判断目录是否存在，并做相应的处理。
				if(!backupExists(item))  {
					i.remove();
				}
			}
		}
		
		if(mergedBackups != null) {
			for(Iterator i = mergedBackups.iterator(); i.hasNext();) {
				BackupRecord item = (BackupRecord)i.next();
				// 判断目录是否存在，并做相应的处理。
				if(!backupExists(item))  {
					i.remove();
				}
			}
		}
	}
	
	private boolean backupExists(BackupRecord item) {
		File dir = new File(item.getBackupDir());
		return dir.exists();
	}
	
	/**
	 * Throws on a null context. Collects readable records from each base path's backup folder and
	 * skips folders that are missing. The result is then sorted newest first, with undated records
	 * last.
	 */
	private void loadBackups(Context context, String[] basePaths) {
		if(context == null)
			throw new IllegalArgumentException("Context cannot be null!");
		
		if(scannedBackups == null) {
			scannedBackups = new ArrayList<BackupRecord>();
		}		
		scannedBackups.clear();
		
		// Scans all backup paths and store them in list.
		for(String path : basePaths) {
			File dir = getBackupDir(path);
			if(dir == null || !dir.exists())
				continue;
			
			List list = loadBackupsFrom(context, dir);
			if(list != null && list.size() > 0) {
				scannedBackups.addAll(list);
			}
		}

		// Sort them with date.
		Collections.sort(scannedBackups, this.dateComparator);
	}

	/**
	 * Looks for one smart_merged_backup folder inside each base path's backup folder. If it exists
	 * and is readable, it is added as a single record.
	 */
	private void loadMergedBackups(Context context, String[] basePaths) {
		if(context == null)
			throw new IllegalArgumentException("Context cannot be null!");
		
		if(mergedBackups == null) {
			mergedBackups = new ArrayList<BackupRecord>();
		}		
		mergedBackups.clear();
		
		for(String path : basePaths) {
			File dir = getBackupDir(path);
			File mergedDir = new File(dir, "smart_merged_backup");
			
			if(!mergedDir.exists())
				continue;
			
			BackupRecord item = new BackupRecord(context, mergedDir.getAbsolutePath());
			if(!item.isUnreadable()) {
				mergedBackups.add(item);
			}
		}
	}
	
	private String[] listBackupDirs(File dir) {
		if(dir == null || !dir.exists() || !dir.isDirectory())
			return null;
		
		// MergedBackupFilter decides which children are listed. Only directories among them become
		// paths.
		File subDirs[] = dir.listFiles(new MergedBackupFilter(this));
		if(subDirs == null) 
			return null;
		
		ArrayList<String> list = new ArrayList<String>();
		for(File backup : subDirs) {
			if(!backup.isDirectory())
				continue;
			
			list.add(backup.getAbsolutePath());
		}
		
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Returns null when the context or folder is missing, or when no subfolders are found.
	 * Unreadable records are skipped.
	 */
	private List loadBackupsFrom(Context context, File dir) {
		if(context == null)
			return null;
		
		if(dir == null || !dir.exists() || !dir.isDirectory())
			return null;

		String[] backups = listBackupDirs(dir);
		if(backups == null || backups.length < 1)
			return null;
		
		List list = new ArrayList<BackupRecord>();
		for(String backup : backups) {
			BackupRecord item = new BackupRecord(context, backup);
			if(item.isUnreadable()) 
				continue;
			
			list.add(item);
		}

		return list;
	}
	
	/**
	 * Leaves both lists null, so getBackups and getMergedBackups return null until a refresh or an
	 * addBackup.
	 */
	public void clearAll() {
		clearBackups();
		clearMergedBackups();
	}
	
	private void clearBackups() {
		if(scannedBackups != null) {
			scannedBackups.clear();
			scannedBackups = null;
		}		
	}

	private void clearMergedBackups() {
		if(mergedBackups != null) {
			mergedBackups.clear();
			mergedBackups = null;
		}		
	}
	
	public List getBackups() {
		return scannedBackups;
	}
	
	public List getMergedBackups() {
		return mergedBackups;
	}
	
	/**
	 * The strict greater-than keeps the first of equal dates, and scanned backups are checked
	 * before merged ones. Undated records are never returned, so null means there is no dated
	 * backup.
	 */
	public BackupRecord getLatestBackup() {
		BackupRecord item = null;
		long tick = -1;
		
		if(scannedBackups != null) {
			for(BackupItem it : (List<BackupItem>) scannedBackups) {
				Date date = it.getDate();
				if(date != null && date.getTime() > tick) {
					tick = date.getTime();
					item = (BackupRecord)it;
				}
			}
		}
		
		if(mergedBackups != null) {
			for(BackupItem it : (List<BackupItem>) mergedBackups) {
				Date date = it.getDate();
				if(date != null && date.getTime() > tick) {
					tick = date.getTime();
					item = (BackupRecord)it;
				}
			}
		}
		
		return item;
	}
	
	public int getBackupCount() {
		int count = 0;
		count += (scannedBackups == null ? 0 : scannedBackups.size());
		count += (mergedBackups == null ? 0 : mergedBackups.size());
		return count;
	}
	
	/**
	 * Returns the first match, searching scanned backups before merged ones. Returns null when
	 * nothing matches.
	 */
	public BackupRecord findBackupById(long id) {
		if(scannedBackups != null) {
			for(BackupItem item : (List<BackupItem>) scannedBackups) {
				if(item.getId() == id)
					return (BackupRecord)item;
			}
		}
		
		if(mergedBackups != null) {
			for(BackupItem item : (List<BackupItem>) mergedBackups) {
				if(item.getId() == id)
					return (BackupRecord)item;
			}
		}
		
		return null;
	}
	
	/**
	 * Replaces any record with the same backup directory. This list is not sorted; new records go
	 * to the end.
	 */
	private void addMergedBackup(BackupRecord item) {
		if(item == null || item.isUnreadable())
			return;
		
		if(mergedBackups == null) {
			mergedBackups = new ArrayList<BackupRecord>();
		}		
		
		for(BackupItem i : (List<BackupItem>) mergedBackups) {
			BackupRecord br = (BackupRecord)i;
			if(TextUtils.equals(br.getBackupDir(), item.getBackupDir())) {
				mergedBackups.remove(br);
				break;
			}
		}
		
		mergedBackups.add(item);
	}
	
	/**
	 * Ignores null and unreadable records. A path containing smart_merged_backup goes to the
	 * merged list. Otherwise a record with the same directory is replaced and the list is sorted
	 * again.
	 */
	public void addBackup(BackupRecord item) {
		if(item == null || item.isUnreadable())
			return;
		
		if(item.getBackupDir().contains("smart_merged_backup")) { 
			addMergedBackup(item);
			return;
		}
		
		if(scannedBackups == null) {
			scannedBackups = new ArrayList<BackupRecord>();
		}		
		
		// The loop breaks right after the removal, so at most one duplicate is dropped and the
		// iterator is not used after the list changes.
		for(BackupItem i : (List<BackupItem>) scannedBackups) {
			BackupRecord br = (BackupRecord)i;
			if(TextUtils.equals(br.getBackupDir(), item.getBackupDir())) {
				scannedBackups.remove(br);
				break;
			}
		}
		
		scannedBackups.add(item);
		
		// Sort them with date.
		Collections.sort(scannedBackups, this.dateComparator);		
	}
	
	/**
	 * Removal uses the list's equality check. The merged list is searched only if the record was
	 * not in the scanned list.
	 */
	public boolean removeBackup(BackupRecord item) {
		// Remove the item from the list only, not delete from file system.
		boolean result = false;
		if(item != null) {
			if(scannedBackups != null && scannedBackups.remove(item)) {
				result = true;
			} else if(mergedBackups != null && mergedBackups.remove(item)) {
				result = true;
			} 
		}
		
		return result;
	}
	
	/**
	 * Calls item.delete only when the record was in one of the lists. A record that is not listed
	 * is left on disk and false is returned.
	 */
	public boolean deleteBackup(BackupRecord item) {
		boolean result = false;
		if(item != null) {
			if(scannedBackups != null && scannedBackups.remove(item)) {
				item.delete();
				result = true;
			} else if(mergedBackups != null && mergedBackups.remove(item)) {
				item.delete();
				result = true;
			} 
		}
		
		return result;
	}

	/**
	 * An unknown id gives null, which deleteBackup ignores.
	 */
	public void deleteBackupById(long id) {
		BackupRecord item = findBackupById(id);
		deleteBackup(item);
	}
	
	/**
	 * Returns null instead of an empty list when no record has a properties file.
	 */
	public List getValidBackups() {
		List list = new ArrayList();
		
		if(scannedBackups != null) {
			for(BackupItem item : (List<BackupItem>) scannedBackups) {
				if(((BackupRecord)item).hasPropertiesFile()) {
					list.add(item);
				}
			}
		}
		
		if(mergedBackups != null) {
			for(BackupItem item : (List<BackupItem>) mergedBackups) {
				if(((BackupRecord)item).hasPropertiesFile()) {
					list.add(item);
				}
			}
		}
		
		return list.size() > 0 ? list : null;
	}
	
	/**
	 * Returns null for an empty root. The folder names are appended straight onto the normalized
	 * root.
	 */
	public static File getBackupDir(String root) {
		return TextUtils.isEmpty(root) ? null :
				new File(AppUtils.normalizePath(root) + BackupConstants.appName
			               + File.separator + BackupConstants.allBackupName);		
	}
	
	/**
	 * Returns null only for a null context. Creates the folder if needed and writes a metadata row
	 * into a temporary database. The row is like BackupEngine's but has the current time and no
	 * root flag or item counts. The database is then closed, copied into the folder and deleted
	 * before a BackupRecord is built from the folder.
	 */
	public static BackupRecord createBackup(Context context, final String fullPath) {
		if(context == null)
			return null;
		
		String backupDir = AppUtils.normalizePath(fullPath);
		
		File backup = new File(backupDir);
		if (!backup.exists()) {
			backup.mkdirs();
		}
		
		final String databaseName = BackupDatabase.getDatabaseFileName();
		BackupDatabase database = new BackupDatabase(context,
				databaseName, 
				BackupDatabase.getDatabaseVersion());
		database.open();
		
		ContentValues cvs = new ContentValues();
		cvs.put("mimetype", 9);
		
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			cvs.put("date1", info.versionCode);
			cvs.put("date2", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		cvs.put("date3", Build.VERSION.RELEASE);
		cvs.put("data4", BackupDatabase.getDatabaseVersion());
		
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);		

		cvs.put("date5", calendar.getTimeInMillis());

		File file = new File(backup.getAbsolutePath());
		if(file.exists()) {
			// The size covers the folder contents before the database copy. Unlike BackupEngine,
			// the database file is not added.
			long totalSize = AppUtils.getDirectorySize(file.getAbsolutePath());
			cvs.put("date9", totalSize);
		}
		
		database.insert("data", cvs);
		database.close();

		AppUtils.copyFile(context.getDatabasePath(databaseName).getPath(), 
				backupDir + databaseName);
		context.deleteDatabase(databaseName);
		
		return new BackupRecord(context, backupDir);
	}
	
	private List scannedBackups;
	private List mergedBackups;
	private Comparator dateComparator;
	
	Map<String, PackageInfo> installedPackages;
	byte[] packageLock;
	
	public void scheduleRefresh(Context context) {
		BackgroundHandler.post(new LoadPackagesTask(this, context));
	}
	
	final void loadInstalledPackages(Context context) {
		if(context == null)
			throw new IllegalArgumentException("Context cannot be null!");
		
		// The map is cleared and refilled in two separate locked sections, so a reader between
		// them sees it empty. If the package list is null or empty, the map stays empty.
		synchronized(packageLock) {
			installedPackages.clear();
		}
		
		List list = AppUtils.getInstalledPackages(context);
		if(list == null || list.size() <= 0)
			return;
		
		synchronized(packageLock) {
			for(Object obj : list) {
				PackageInfo info = (PackageInfo)obj;
				installedPackages.put(info.packageName, info);
			}			
		}
		
	}
	
	public void addInstalledPackage(Context context, String packageName) {
		if(context == null || TextUtils.isEmpty(packageName))
			return;
		
		synchronized(packageLock) {
			PackageManager pm = context.getPackageManager();
			try {
				// For an unknown package the exception is logged and the map is left unchanged.
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				installedPackages.put(info.packageName, info);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void removeInstalledPackage(Context context, String packageName) {
		if(context == null || TextUtils.isEmpty(packageName))
			return;
				
		synchronized(packageLock) {
			installedPackages.remove(packageName);
		}
		
	}	
}
