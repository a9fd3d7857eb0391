/*
 * Reorders the given app list through the restore activity, by name, by size or through
 * partitionByInstalled, then queues messages 4099 and 4102 on its handler.
 */
package com.evrotia.go.backup.pro;

import com.evrotia.go.backup.pro.data.AppEntryComparator;

import java.util.List;

class RestoreSortTask implements Runnable {
	
	final List apps;
	
	final AppEntryComparator.SORT_TYPE sortType;
	
	final RestoreActivity activity;
	
	RestoreSortTask(RestoreActivity activity, AppEntryComparator.SORT_TYPE sortType, List apps) {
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
			case SORT_BY_APP_INSTALL_STATE:
				activity.partitionByInstalled(apps);
				break;
		}
		
		activity.handler.sendEmptyMessage(4099);
		activity.handler.sendEmptyMessage(4102);
		
		// These fields are stored only after the messages are queued. A sort type outside the
		// three cases leaves the list as it was but still updates both fields.
		activity.sortType = sortType;
		activity.sorting = false;
		
	}

}
