/*
 * Holds the records of one list section, meaning those whose RecordEntry key equals this group's
 * key. They sit in an ArrayList ordered from the highest day of month down, and prev and next
 * links between entries are kept up as well. addEntry picks the position and rewires the
 * neighbours, and removeEntry unlinks the removed entry. The owning adapter uses getItemCount,
 * which adds one for a visible header, to map flat list positions onto groups.
 */
package com.evrotia.go.backup.pro.ui;

import com.evrotia.go.backup.pro.data.BackupRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class PartitionGroup {

	private List entries;
	private boolean showHeader;
	private boolean includeEmptyHeader;
	private String key;

	final RecordListAdapter owner;

	public PartitionGroup(RecordListAdapter adapter, String key,
			boolean showHeader, boolean includeEmptyHeader) {
		owner = adapter;
		entries = new ArrayList();
		this.showHeader = showHeader;
		this.includeEmptyHeader = includeEmptyHeader;
		// A null key becomes empty, so getKey and the equals check in addEntry never see null.
		this.key = key == null ? "" : key;
	}

	public boolean isHeaderShown() {
		return showHeader;
	}

	public String getKey() {
		return key;
	}

	public String getMonthLabel() {
		String label = null;

		if (entries != null && !entries.isEmpty()) {
			RecordEntry entry = (RecordEntry) entries.get(0);
			Date monthDate = entry.record.getDate();
			label = new SimpleDateFormat("yyyy-MM").format(monthDate);
		}

		return label;
	}

	public boolean isEmpty() {
		return entries == null || entries.size() == 0;
	}

	public int getItemCount() {
		int n = entries.size();
		// The header row counts only when it is shown and either there are entries or empty
		// headers are wanted; three entries with a shown header give 4.
		if (showHeader && (n != 0 || includeEmptyHeader)) {
			n++;
		}
		return n;
	}

	public int getRecordCount() {
		return entries == null ? 0 : entries.size();
	}

	public RecordEntry getEntry(int n) {
		return n >= 0 && n < entries.size() ? (RecordEntry) entries.get(n) : null;
	}

	public void clearEntries() {
		entries.clear();
	}

	public synchronized RecordEntry removeEntry(int n) {
		if ((n < 0) || (n >= entries.size())) {
			return null;
		}

		RecordEntry entry = (RecordEntry) entries.remove(n);
		if (entry != null) {
			if (entry.prev != null) {
				entry.prev.next = entry.next;
			}

			if (entry.next != null) {
				entry.next.prev = entry.prev;
			}
		}

		return entry;
	}

	/**
	 * Returns false for a null entry, a key that differs from the group's, or a null date;
	 * otherwise the entry is always inserted and true is returned.
	 */
	public synchronized boolean addEntry(RecordEntry newEntry) {
		if (newEntry == null || !newEntry.getKey().equals(key)) {
			return false;
		}

		int newDay;
		int i = 0;
		Calendar calendar = Calendar.getInstance();

		Date newDate = newEntry.record.getDate();

		if (newDate == null) {
			return false;
		}
		calendar.setTime(newDate);
		newDay = calendar.get(Calendar.DAY_OF_MONTH);

		int n = entries.size();
		for (; i < n; ++i) {
			RecordEntry entry = (RecordEntry) entries.get(i);
			Date date = entry.record.getDate();
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// A later day goes in front of the first entry with an earlier day, so days run from
			// high to low.
			if (newDay > day) {
				entry.prev = newEntry;
				newEntry.next = entry;
				entries.add(i, newEntry);
				return true;
			}

			if (newDay < day) {
				continue; // to the end
			}

			if (newDate.compareTo(date) >= 0) {
				// newDate >= date
				newEntry.prev = null;
				newEntry.next = entry;
				entry.prev = newEntry;
				entries.add(i, newEntry);
				return true;
			}

			// Same day but an earlier time: walk the next links until reaching an entry that is
			// not later than the new one. Example: with linked entries at 14:00 and 09:00 on the
			// 15th, adding 12:00 on the 15th stops at 09:00 and inserts at index 2, between them.
			RecordEntry left = entry;
			RecordEntry right = entry.next;

			// find the insert position
			++i;
			for (; right != null;) {
				if (newDate.compareTo(right.record.getDate()) >= 0) {
					break;
				}
				left = right;
				right = right.next;
				++i;
			}

			newEntry.prev = left;
			newEntry.next = right;
			if (left != null) {
				left.next = newEntry;
			}

			if (right != null) {
				right.prev = newEntry;
			}

			entries.add(i, newEntry);
			return true;
		}

		// Reached only when every existing entry has a later day, or the list is empty, so the
		// entry is appended.
		if (i >= n) {
			entries.add(newEntry);
		}

		return true;
	}
	
	public boolean isSmartMergeGroup() {
		RecordEntry entry = getEntry(0);
		return entry != null && entry.record instanceof BackupRecord ? ((BackupRecord) entry.record).isSmartMerged() : false;
	}
}
