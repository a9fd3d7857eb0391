/*
 * Sorts backup entries by app name in ascending collator order by passing their AppInfo objects to
 * AppInfoComparator.
 */
package com.evrotia.go.backup.pro.data;

/**
 * 按应用程序名称词典序升序排序
 * 
 * 
 */
public class AppNameComparator extends AppEntryComparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareEntries((AppBackupEntry) object1, (AppBackupEntry) object2);
	}

	public int compareEntries(AppBackupEntry entry1, AppBackupEntry entry2) {
		AppInfo appInfo1 = entry1.getAppInfo();
		AppInfo appInfo2 = entry2.getAppInfo();
		// A new AppInfoComparator, and so a new Collator, is built on every comparison.
		return new AppInfoComparator().compareAppNames(appInfo1, appInfo2);
	}

}
