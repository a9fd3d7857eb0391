/*
 * Holds the entry and positions of one child row, stored as its checkbox tag.
 */
package com.evrotia.go.backup.pro.ui;

import com.evrotia.go.backup.pro.data.BaseEntry;

class ChildCheckTag {
	final BackupRecordAdapter owner;
	
	int groupPosition;
	int childPosition;
	BaseEntry entry;
	
	ChildCheckTag(BackupRecordAdapter owner) {
		this.owner = owner;
	}
}
