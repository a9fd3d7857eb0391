/*
 * Sorts the given app list through the backup activity by name, size or install time, then queues
 * messages 4099 and 4103 on its handler.
 */
package com.evrotia.go.backup.pro;

import com.evrotia.go.backup.pro.data.AppEntryComparator;

import java.util.List;

class BackupSortTask implements Runnable {
	
	final List apps;
	
	final AppEntryComparator.SORT_TYPE sortType;
	
	final BackupActivity activity;
	
	BackupSortTask(BackupActivity activity, AppEntryComparator.SORT_TYPE sortType, List apps) {
		this.activity = activity;
		this.sortType = sortType;
		this.apps = apps;
	}
	
	@Override
	public void run() {
		
		switch (sortType) {
			case SORT_BY_APP_NAME:
				activity.sortByName(apps);
				break;
			case SORT_BY_APP_SIZE:
				activity.sortBySize(apps);
				break;
			case SORT_BY_APP_INSTALL_TIME:
				activity.sortByInstallTime(apps);
				break;
		}
		
		// hide the loading dialog, then refresh the list
		activity.handler.sendEmptyMessage(4099);
		activity.handler.sendEmptyMessage(4103);
		
		// sortType and the sorting flag change only after the messages are queued, so sorting
		// stays true until the reorder is done.
		activity.sortType = sortType;
		activity.sorting = false;
		
	}

}
