/*
 * Orders entries by space usage, largest first, using each entry's getSpaceUsage, so a backup or
 * restore list can show its biggest items at the top.
 */
package com.evrotia.go.backup.pro.data;

/**
 * 按占用空间大小降序排序
 * 
 * 
 */
public class SpaceUsageComparator extends AppEntryComparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareEntries((BaseEntry) object1, (BaseEntry) object2);
	}

	public int compareEntries(BaseEntry entry1, BaseEntry entry2) {
		long spaceUsage1 = entry1.getSpaceUsage();
		long spaceUsage2 = entry2.getSpaceUsage();
		// Larger usage returns -1, so for instance 5000 bytes sorts ahead of 300.
		if (spaceUsage1 > spaceUsage2) {
			return -1;
		}
		if (spaceUsage1 < spaceUsage2) {
			return 1;
		}
		return 0;
	}

}
