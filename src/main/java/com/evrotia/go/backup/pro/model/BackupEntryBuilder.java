/*
 * Builds the BackupableRecord a backup run works from. group_system gets SMS, MMS, contacts and
 * call history, plus root, dictionary and launcher entries when their checks pass, and group_app
 * gets one entry per user-installed app. buildBackupGroups picks the groups from the BackupType,
 * and the helpers read the owning BackupManager's package map. The record is created once in the
 * constructor, so each buildBackupGroups call adds to that same record.
 */
package com.evrotia.go.backup.pro.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.appwidget.LauncherUtils;
import com.evrotia.go.backup.pro.data.AppBackupEntry;
import com.evrotia.go.backup.pro.data.AppInfo;
import com.evrotia.go.backup.pro.data.ContactsBackupEntry;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.data.BaseBackupEntry;
import com.evrotia.go.backup.pro.data.UserDictionaryBackupEntry;
import com.evrotia.go.backup.pro.data.SmsBackupEntry;
import com.evrotia.go.backup.pro.data.LauncherBackupEntry;
import com.evrotia.go.backup.pro.data.CallHistoryBackupEntry;
import com.evrotia.go.backup.pro.data.MmsBackupEntry;
import com.evrotia.go.backup.pro.data.MultiAppBackupEntry;
import com.evrotia.go.backup.pro.data.RootDataBackupEntry;
import com.evrotia.go.backup.pro.schedules.BackupPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BackupEntryBuilder {
	private Context appContext;
	/**
	 * Single record shared by every buildBackupGroups call; entries from repeated calls accumulate
	 * in it.
	 */
	private BackupableRecord backupGroups;
	final BackupManager owner;

	public BackupEntryBuilder(BackupManager owner, Context context) {
		this.owner = owner;
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null!");
		}

		appContext = context.getApplicationContext();
		backupGroups = new BackupableRecord(appContext);
	}

	public BackupableRecord buildBackupGroups(BackupPlan.BackupType type) {
		// A null type returns null, while a type matching none of the three branches returns the
		// record unchanged.
		if (type == null){
			return null;
		}

		if (type == BackupPlan.BackupType.BACKUP_SYSTEM_DATA_AND_APPS) {
			addSystemEntries();
			addAppEntries();
		} else if (type == BackupPlan.BackupType.BACKUP_SYSTEM_DATA) {
			addSystemEntries();
		} else if (type == BackupPlan.BackupType.BACKUP_ALL_APPS) {
			addAppEntries();
		}

		return backupGroups;
	}

	private void addSystemEntries() {
		backupGroups.addEntry("group_system", new SmsBackupEntry(appContext));
		backupGroups.addEntry("group_system", new MmsBackupEntry(appContext));
		backupGroups.addEntry("group_system", new ContactsBackupEntry(appContext));
		backupGroups.addEntry("group_system", new CallHistoryBackupEntry(appContext));

		BaseBackupEntry multiAppEntry = createMultiAppEntry(appContext);
		if (multiAppEntry != null) { // only available with root access
			backupGroups.addEntry("group_system", multiAppEntry);
		}
		BaseBackupEntry rootDataEntry = createRootDataEntry(appContext);
		if (rootDataEntry != null) {
			backupGroups.addEntry("group_system", rootDataEntry);
		}
		if (AppUtils.isCallLogSupported(appContext)) {
			backupGroups.addEntry("group_system", new UserDictionaryBackupEntry(appContext));
		}

		BaseBackupEntry launcherEntry = createLauncherEntry(appContext, owner.installedPackages);

		if (launcherEntry != null) {
			backupGroups.addEntry("group_system", launcherEntry);
		}
	}

	private void addAppEntries() {
		List<BaseBackupEntry> list;
		// owner.packageLock is held for the whole scan of owner.installedPackages, including each
		// per-app size load, and while the list is added and app info is loaded into the record.
		synchronized (owner.packageLock) {
			list = collectAppEntries(appContext, owner.installedPackages);
			if (list != null && list.size() > 0) {
				backupGroups.addEntries("group_app", list);
				backupGroups.loadAppInfo(appContext);
			}
		}
	}

	/**
	 * Creates the app entry list.
	 *
	 * @param context Context instance.
	 * @param packages Pre-loaded package list.
	 * @return List of BaseBackupEntry objects, or null if there are no packages.
	 */
	private List<BaseBackupEntry> collectAppEntries(Context context, Map<String,
			PackageInfo> packages) {
		// Stays null when the map is null or empty; otherwise a list is returned even if every
		// package was filtered out, which is why addAppEntries also checks the size.
		List<BaseBackupEntry> entries = null;
		if (packages != null && packages.size() >= 1) {
			PackageManager pm = context.getPackageManager();
			// If showPrivateApps is true, don't filter them out.
			boolean showPrivateApps = AppUtils.isPrivateAppsAllowed(context);
			entries = new ArrayList<BaseBackupEntry>();
			for (PackageInfo pi : packages.values()) {
				AppInfo ai = new AppInfo(pi, pm);
				// Skip system apps and our own apps, and private apps unless they are shown
				if (!ai.isSystemApp() && !isOwnPackage(ai.packageName)) {
					AppBackupEntry entry = new AppBackupEntry(ai);
					// Private apps are dropped only when AppUtils.isPrivateAppsAllowed returned
					// false; system apps and the two own package names never reach this point.
					if (!showPrivateApps && entry.getAppInfo().isPrivateApp()) {
						continue;
					}
					entry.getAppSizeInfo(appContext, null); // Load the app size
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	private BaseBackupEntry createLauncherEntry(Context context, Map<String, PackageInfo>
			packages) {
		String launcherPkgName = "com.gau.go.launcherex";
		PackageInfo launcherPkg = null;
		// The pre-loaded map is consulted first; PackageManager is queried only when the package
		// is missing from it or the map is empty, and a NameNotFoundException means no launcher
		// entry.
		if (packages != null && packages.size() > 0) {
			launcherPkg = packages.get(launcherPkgName);
		}
		if (launcherPkg == null) {
			PackageManager pm = context.getPackageManager();
			try {
				launcherPkg = pm.getPackageInfo(launcherPkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		boolean isSupport = false;

		// Version codes of 96 and above yield a LauncherBackupEntry; for example 95 yields null
		// and no launcher entry is added.
		if (launcherPkg.versionCode >= 96) {
			isSupport = true;
		}
		return isSupport ? new LauncherBackupEntry(context) : null;
	}

	private BaseBackupEntry createRootDataEntry(Context context) {
		BaseBackupEntry entry = null;
		if (context != null && isRootGranted(context)) {
			entry = new RootDataBackupEntry(context);
		}
		return entry;
	}

	private BaseBackupEntry createMultiAppEntry(Context context) {
		BaseBackupEntry entry = null;
		if (context != null && isRootGranted(context)) {
			PackageManager pm = context.getPackageManager();
			// Launcher activities
			List<AppInfo> launcherApps = null;
			List<ResolveInfo> activities = LauncherUtils.queryLauncherActivities(context);

			// Each launcher activity is looked up in owner.installedPackages; a package with
			// several launcher activities adds one AppInfo per activity, and a package absent from
			// the map is skipped.
			for (ResolveInfo resolveInfo : activities) {
				String pkgName = resolveInfo.activityInfo.packageName;
				PackageInfo pi = owner.installedPackages.get(pkgName);
				if (pi != null) {
					AppInfo info = new AppInfo(pi, pm);
					if (info.isSystemApp() && !MultiAppBackupEntry.isExcluded(pi.packageName)) {
						if (launcherApps == null) {
							launcherApps = new ArrayList<AppInfo>();
						}
						info.loadLabel(pm);
						launcherApps.add(info);
					}
				}
			}

			// An entry is made only when at least one non-excluded system app with a launcher
			// activity was found.
			if (launcherApps != null && launcherApps.size() > 0) {
				entry = new MultiAppBackupEntry(context, launcherApps);
			}
		}
		return entry;
	}

	private boolean isOwnPackage(String packageName) {
		boolean own = false;
		if (packageNames != null) {
			for(String name : packageNames) {
				if (name.equals(packageName)) {
					own = true;
					break;
				}
			}
		}

		return own;
	}

	private boolean isRootGranted(Context context) {
		RootShell rootShell = null;
		try {
			// Any failure, such as the application context not being a GoBackupApplication, is
			// caught and leaves rootShell null, which reads as no root.
			GoBackupApplication application = (GoBackupApplication) context.getApplicationContext();
			rootShell = application.getRootShell();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the flag RootShell.ensureRoot set earlier; no su request is made here.
		return rootShell != null && rootShell.isRootAvailable();
	}

	private final String[] packageNames = new String[] {
			"com.evrotia.go.backup.pro", "com.evrotia.go.backup"
	};
}
