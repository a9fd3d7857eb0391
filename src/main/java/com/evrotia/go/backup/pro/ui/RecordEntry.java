/*
 * Wraps one backup item with a checked flag and the prev and next links that PartitionGroup
 * rewires on insert and removal and that the list adapter reads when binding rows.
 */
package com.evrotia.go.backup.pro.ui;

import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;

import java.util.Date;

public class RecordEntry {

	BackupItem record;
	RecordEntry next;
	RecordEntry prev;
	boolean checked;

	public RecordEntry(BackupItem backupItem) {
		record = backupItem;
		prev = null;
		next = null;
		checked = false;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Gives an empty key for a null record or a null date, the smart-merge group name for
	 * smart-merged backups, and otherwise the date as a four-digit year, a hyphen and a two-digit
	 * month.
	 */
	public String getKey() {
		String key;
		if (record == null) {
			key = "";
		} else if (record instanceof BackupRecord
				&& ((BackupRecord) record).isSmartMerged()) {
			key = RecordListAdapter.SMART_MERGE_GROUP_NAME;
		} else {

			Date date = record.getDate();
			key = date != null ? String.format("%tY-%tm", date, date) : "";
		}

		return key;
	}
}
