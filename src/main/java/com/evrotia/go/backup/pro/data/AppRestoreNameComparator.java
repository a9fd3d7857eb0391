/*
 * Sorts restore entries by app name in ascending order, using the same AppInfo name rules as the
 * backup-side name comparator.
 */
package com.evrotia.go.backup.pro.data;

/**
 * 按应用程序名称词典序升序排序
 * 
 * 
 */
public class AppRestoreNameComparator extends AppEntryComparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareEntries((AppRestoreEntry) object1, (AppRestoreEntry) object2);
	}

	public int compareEntries(AppRestoreEntry entry1, AppRestoreEntry entry2) {
		AppInfo appInfo1 = entry1.getAppInfo();
		AppInfo appInfo2 = entry2.getAppInfo();
		// A new AppInfoComparator is built for each call, so each comparison fetches a Collator.
		return new AppInfoComparator().compareAppNames(appInfo1, appInfo2);
	}

}
