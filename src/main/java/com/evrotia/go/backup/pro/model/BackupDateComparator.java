/*
 * Sorts BackupItems by date with the newest first, and puts items that have no date after all
 * dated ones. BackupManager uses it to keep its scanned backup list ordered.
 */
package com.evrotia.go.backup.pro.model;

import com.evrotia.go.backup.pro.data.BackupItem;

import java.util.Comparator;
import java.util.Date;

class BackupDateComparator implements Comparator {

	final BackupManager manager;
	
	BackupDateComparator(BackupManager manager)
	{
		super();
		this.manager = manager;
	}
	
	@Override
	public int compare(Object first, Object second)
	{
		return compareDates((BackupItem)first, (BackupItem)second);
	}

	public int compareDates(BackupItem d1, BackupItem d2)
	{
		Date date1 = d1.getDate();
		Date date2 = d2.getDate();
		int result;
		
		// Two missing dates compare equal, and a null date1 returns 1 so that item sorts later.
		// Comparing date2 against date1 reverses the natural order, which puts the newest date
		// first.
		if(date1 == null && date2 == null)
			result = 0;
		else if(date1 == null)
			result = 1;
		else if(date2 == null)
			result = -1;
		else
			result = date2.compareTo(date1);
		
		return result;
	}
}
