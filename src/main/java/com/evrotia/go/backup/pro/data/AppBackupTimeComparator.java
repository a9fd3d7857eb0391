/*
 * Orders backup entries newest first by the last-modified time of each app's public package file,
 * so it sorts by when the package file last changed, not by backup time.
 */
package com.evrotia.go.backup.pro.data;

import java.io.File;

/**
 * 按安装包文件修改时间降序排序
 * 
 * 
 */
public class AppBackupTimeComparator extends AppEntryComparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareEntries((AppBackupEntry) object1, (AppBackupEntry) object2);
	}

	public int compareEntries(AppBackupEntry entry1, AppBackupEntry entry2) {
		AppInfo appInfo1 = entry1.getAppInfo();
		AppInfo appInfo2 = entry2.getAppInfo();
		File file1 = new File(appInfo1.publicSourceDir);
		File file2 = new File(appInfo2.publicSourceDir);
		// File.lastModified returns 0 when the file is missing or unreadable, so such entries sort
		// after every entry with a real timestamp.
		long time1 = file1.lastModified();
		long time2 = file2.lastModified();
		// Returning -1 for the larger time gives descending order, e.g. times 2000 and 1000 put
		// the 2000 entry first.
		if (time1 > time2) {
			return -1;
		}
		if (time1 < time2) {
			return 1;
		}
		return 0;
	}

}
