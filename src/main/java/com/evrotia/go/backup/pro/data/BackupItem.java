/*
 * Read-only contract over a backup record: groups are addressed by string key, and entries by
 * group key plus an index within that group.
 */
package com.evrotia.go.backup.pro.data;

import java.util.Date;

/**
 * The common view of a backup record: its id, date, size and grouped entries.
 */
public interface BackupItem {

	long getId();

	Date getDate();

	long getSize();

	int getGroupCount();

	Object getGroup(String group);

	String[] getGroupKeys();

	CharSequence getGroupTitle(String group);

	int getEntryCount(String group);

	Object getEntry(String group, int index);
}
