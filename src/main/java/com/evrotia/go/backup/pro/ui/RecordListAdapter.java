/*
 * Presents backup records as one flat list split into sections, one PartitionGroup per grouping
 * key, each contributing an optional header row followed by its records. Positions map to a
 * section and an offset by summing group item counts in order. That total is cached in itemCount,
 * cleared by invalidateCount after each change and rebuilt lazily by recalculateCount. Records
 * come in through addRecord, or through addRecords, which pauses notifications for the batch, and
 * getRecord takes a record out of the list. The SectionAdapter methods reuse the header binding
 * for a pinned section header.
 */
package com.evrotia.go.backup.pro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.selfdef.ui.SectionAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecordListAdapter extends RecordAdapterBase implements
		SectionAdapter {

	/**
	 * Key shared by RecordEntry.getKey and insertPartition; a partition with this key is always
	 * inserted ahead of the partitions already present.
	 */
	static final String SMART_MERGE_GROUP_NAME = "smart_merged_backup";

	private Context context;

	private String[] monthNames = null;
	private List partitions;
	/**
	 * Indexed by one decimal digit from 0 to 9; bindDateCell picks one image for the tens and one
	 * for the units of the day.
	 */
	private int[] digitDrawables = {
			R.drawable.num_0, R.drawable.num_1, R.drawable.num_2,
			R.drawable.num_3, R.drawable.num_4, R.drawable.num_5,
			R.drawable.num_6, R.drawable.num_7, R.drawable.num_8,
			R.drawable.num_9
	};

	/**
	 * itemCount is valid only while countCached is true; every structural change must call
	 * invalidateCount, or the total goes stale.
	 */
	private boolean countCached;
	private int itemCount;
	/**
	 * While false, notifyDataSetChanged skips both the recount and the parent notification.
	 */
	private boolean notifyEnabled = true;

	public RecordListAdapter(Context context) {
		super(context);
		this.context = context;
		monthNames = context.getResources().getStringArray(R.array.months);
		partitions = new ArrayList(5);
	}

	@Override
	public void notifyDataSetChanged() {
		if (notifyEnabled) {
			// Recount before notifying, so observers that call getCount read the new total.
			recalculateCount();
			super.notifyDataSetChanged();
		}
		
	}

	private void invalidateCount() {
		countCached = false;
	}

	/**
	 * Linear scan by key; returns -1 when no partition has the key, and rejects a null key.
	 */
	private int findPartitionIndex(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		int i = 0;
		for (int j = partitions.size(); i < j; ++i) {
			PartitionGroup p = (PartitionGroup) partitions.get(i);
			if (key.equals(p.getKey())) {
				return i;
			}
		}

		return -1;
	}

	private void insertPartition(PartitionGroup partition) {
		int i = 0;
		String key = partition.getKey();
		if (key == null) {
			throw new IllegalArgumentException("partition key cannot be null");
		}

		int j = getPartitionCount();
		for (; i < j; ++i) {
			PartitionGroup p = (PartitionGroup) partitions.get(i);
			// Partitions stay in descending key order. A smaller key moves past larger ones, and
			// the new partition goes in front of the first key it is not smaller than. An equal
			// key means the partition already exists, so nothing is added or notified.
			int result = key.equals(SMART_MERGE_GROUP_NAME) ? 1 : key
					.compareTo(p.getKey());
			if (result < 0) {
				// key < partition's key
				continue;
			}
			if (result == 0) {
				// already exist
				return;
			}

			// insert the partition
			partitions.add(i, partition);

			break;
		}

		// The loop ran off the end, so either the list was empty or every existing key is larger.
		if (i >= j) {
			// partition with the smallest key
			partitions.add(partition);
		}

		invalidateCount();

		notifyDataSetChanged();
	}

	private void removePartition(int idx) {
		PartitionGroup p = (PartitionGroup) partitions.get(idx);
		p.clearEntries();
		partitions.remove(idx);
		invalidateCount();

		notifyDataSetChanged();
	}

	/**
	 * Sums getItemCount over all partitions, headers included; two shown-header partitions holding
	 * 3 and 2 records give 4 + 3 = 7.
	 */
	private void recalculateCount() {
		if (!countCached) {
			itemCount = 0;

			Iterator iterator = partitions.iterator();
			for (; iterator.hasNext();){
			   PartitionGroup partition = (PartitionGroup)iterator.next(); 
			   itemCount += partition.getItemCount();
			}

			countCached = true;
		}
	}

	public View newHeaderView(Context context, ViewGroup parent, int section) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.layout_record_list_header_view,
				parent, false);
	}

	/**
	 * Shows either the smart-merge title or the partition info block, then fills in the year-month
	 * label and the record count, which leaves out the header.
	 */
	protected void bindHeaderView(View view, Context context, int section) {
		PartitionGroup p = getPartition(section);
		if (p != null) {
			if (p.isSmartMergeGroup()) {
				view.findViewById(R.id.title_smart_merge_record).setVisibility(View.VISIBLE);
				view.findViewById(R.id.partition_info).setVisibility(View.INVISIBLE);
			} else {
				view.findViewById(R.id.title_smart_merge_record).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.partition_info).setVisibility(View.VISIBLE);
			}

			TextView infoView = (TextView) view.findViewById(R.id.partition_desc);
			if (infoView != null) {
				infoView.setText(p.getMonthLabel());
			}

			infoView = (TextView) view.findViewById(R.id.partiton_item_count);
			if (infoView != null) {
				infoView.setText(String.valueOf(p.getRecordCount()));
			}
		}
	}

	@Override
	protected View newView(Context context, int idx, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Type 0 is a header row and type 1 a record row; any other type yields no view.
		int view_type = getItemViewType(idx);
		if (view_type == 0) {
			int section = getPartitionIndex(idx);
			return newHeaderView(context, parent, section);
		} else if (view_type == 1) {
			return inflater.inflate(R.layout.layout_backuped_record_info,
					parent, false);
		}

		return null;
	}

	/**
	 * The month text and day images come from dateView, while the time text is looked up in the
	 * whole row view.
	 */
	private void bindDateCell(View dateView, View view, BackupItem item, int idx) {
		TextView monthView = (TextView) dateView.findViewById(R.id.date_month);
		ImageView dayHView = (ImageView) dateView.findViewById(R.id.date_day_high);
		ImageView dayLView = (ImageView) dateView.findViewById(R.id.date_day_low);
		TextView timeView = (TextView) view.findViewById(R.id.backup_time);

		Date date = item.getDate();
		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);

			if (monthView != null) {
				int m = c.get(Calendar.MONTH);
				// Calendar.MONTH is 0-based, so the months array must list January first and hold
				// 12 names.
				String mString = monthNames[m];
				monthView.setText(mString);
				// Rows in the smart-merge partition get the highlighted month background and white
				// text.
				PartitionGroup p = getPartition(getPartitionIndex(idx));
				if (p != null && p.isSmartMergeGroup()) {
					monthView.setBackgroundResource(R.drawable.calendar_month_bg_highlight);
					monthView.setTextColor(0xffffffff);
				} else {
					monthView.setBackgroundResource(R.drawable.calendar_month_bg_normal);
					monthView.setTextColor(0xcc535353);
				}

			}

			if (dayHView != null && dayLView != null) {
				int d = c.get(Calendar.DAY_OF_MONTH);
				// Day 27 gives h = 2 and l = 7; single-digit days show the zero image for the
				// tens.
				int h = d / 10;
				int l = d % 10;
				dayHView.setImageResource(digitDrawables[h]);
				dayLView.setImageResource(digitDrawables[l]);
			}

			if (timeView != null) {
				String text = String.format("%tH:%tM", date, date);
				timeView.setText(text);
			}
		}
	}

	private void bindDetailRow(View row, int drawable, int count) {
		if (row != null) {
			// Recycled rows may still hold an earlier record's state, so visibility is set on both
			// paths instead of only hiding.
			if (count <= 0) {
				row.setVisibility(View.GONE);
			} else {
				row.setVisibility(View.VISIBLE);
				ImageView drawableView = (ImageView) row.findViewById(R.id.drawable);
				// The icon is set only while the ImageView is empty, since each row keeps the same
				// icon across rebinds.
				if (drawableView.getDrawable() == null) {
					drawableView.setImageResource(drawable);
				}

				TextView numbersView = (TextView) row.findViewById(R.id.numbers);
				numbersView.setText(String.valueOf(count));
			}
		}
	}

	private void bindDetailItems(BackupItem item, View view) {
		if (item instanceof BackupRecord) {
			BackupRecord record = (BackupRecord) item;
			ViewGroup wrapper = (ViewGroup) view
					.findViewById(R.id.record_detail_item_list);
			if (wrapper != null) {

				// contacts
				ViewGroup row = (ViewGroup) wrapper
						.findViewById(R.id.contacts_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_contacts,
							record.getContactsCount());
				}

				// SMS
				row = (ViewGroup) wrapper.findViewById(R.id.sms_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_sms,
							record.getSmsCount());
				}

				// MMS
				row = (ViewGroup) wrapper.findViewById(R.id.mms_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_mms,
							record.getMmsCount());
				}

				// call-log
				row = (ViewGroup) wrapper.findViewById(R.id.call_log_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_call_log,
							record.getCallLogCount());
				}

				// wifi
				row = (ViewGroup) wrapper.findViewById(R.id.wifi_detail);
				if (row != null) {
					int count = record.hasWifi() ? 1 : 0;
					bindDetailRow(row, R.drawable.item_wifi, count);
				}

				// apps
				row = (ViewGroup) wrapper.findViewById(R.id.apps_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_apps,
							record.getAppCount());
				}

				// GO Launcher settings
				row = (ViewGroup) wrapper.findViewById(R.id.setting_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_golauncher_setting,
							record.hasGoLauncherSettings() ? 1 : 0);
				}

				// user dictionary
				row = (ViewGroup) wrapper.findViewById(R.id.dictionary_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_user_dictionary,
							record.getDictionaryWordCount());
				}

				// launcher settings
				row = (ViewGroup)wrapper.findViewById(R.id.launcher_setting_detail);
				if (row != null) {
					bindDetailRow(row, R.drawable.item_launcher_setting, record.hasLauncherData() ? 1 : 0);
				}
				
				row = (ViewGroup)wrapper.findViewById(R.id.ellipsis);
				// Reset first, because a recycled row can still show the ellipsis from an earlier
				// record.
				row.setVisibility(View.GONE);
				
				int count = wrapper.getChildCount();
				int n = 0;
				int visible_child = -1;
				int firstPosition = -1;
				// Counts the visible detail rows among all children except the last, and records
				// the first and the last visible index.
				for (int i = 0; i < count - 1; i++) {
					if (wrapper.getChildAt(i).getVisibility() == View.VISIBLE) {
						firstPosition = firstPosition == -1 ? i : firstPosition;
						visible_child = i;
						n++;
					}
				}
				
				// The first visible child gets no left margin and every child after it gets the
				// standard spacing, so gaps appear only between items.
				if (firstPosition != -1) {
					View firstItem = wrapper.getChildAt(firstPosition);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) firstItem.getLayoutParams();
					params.leftMargin = 0;
					firstItem.setLayoutParams(params);
					for (int i = firstPosition + 1; i < count; i++) {
						View child = wrapper.getChildAt(i);
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
						p.leftMargin = (int)context.getResources().getDimension(R.dimen.record_item_margin);
						child.setLayoutParams(p);
					}
				}
				
				
				// show at most five detail items, the rest is replaced by the ellipsis cell
				if (n > 5) {
					row.setVisibility(View.VISIBLE);
					ImageView drawableView = (ImageView) row
							.findViewById(R.id.drawable);
					if (drawableView.getDrawable() == null) {
						drawableView.setImageResource(R.drawable.item_ellipsis);
					}

					row.findViewById(R.id.numbers).setVisibility(View.GONE);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
					params.leftMargin = (int)context.getResources().getDimension(R.dimen.record_item_ellipsis_margin_left);
					row.setLayoutParams(params);

					// With n visible rows, n - 5 of them are hidden going backwards from the last
					// visible one; seven visible rows leave the first five plus the ellipsis.
					int hidden = 0;
					for (int i = visible_child; i >= 0 && hidden < n - 5; i--) {
						View child = wrapper.getChildAt(i);
						if (child != null && child.getVisibility() == View.VISIBLE) {
							child.setVisibility(View.GONE);
							hidden++;
						}
					}
				}
			}

		}
	}

	/**
	 * Header positions get bindHeaderView; record positions fill the date cell, size, detail rows
	 * and checkbox.
	 */
	@Override
	protected void bindView(View view, Context context, int idx) {
		int view_type = getItemViewType(idx);
		if (view_type == 0) {
			int section = getPartitionIndex(idx);
			bindHeaderView(view, context, section);
		} else {
			RecordEntry entry = getEntry(idx);
			if (entry != null) {
				BackupItem item = entry.record;

				ViewGroup dateView = (ViewGroup) view.findViewById(R.id.date);
				if (dateView != null) {
					bindDateCell(dateView, view, item, idx);
					// A row whose entry has a prev link keeps its date cell's space but hides the
					// cell, so only entries without a prev link show the date.
					if (entry.prev != null) {
						dateView.setVisibility(View.INVISIBLE);
					}else {
						dateView.setVisibility(View.VISIBLE);
					}
				}

				TextView space_usage = (TextView) view
						.findViewById(R.id.space_usage);
				if (space_usage != null) {
					long space = item.getSize();
					space_usage
							.setText(AppUtils.formatSize(space));
				}

				bindDetailItems(item, view);

				// hide the CheckBox
				CheckBox check = (CheckBox) view.findViewById(R.id.checkbox);
				if (check != null) {
					check.setVisibility(View.GONE);
				}
			}
		}
	}

	public int getPartitionCount() {
		recalculateCount();
		return partitions.size();
	}

	/**
	 * BaseAdapter reports one type by default, which makes two here: 0 for headers and 1 for
	 * records.
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	/**
	 * Returns -1 for positions beyond the last partition; otherwise a negative offset inside the
	 * partition marks the header row.
	 */
	@Override
	public int getItemViewType(int idx) {
		recalculateCount();
		int p = getPartitionIndex(idx);
		if (p >= 0) {
			int n = getPositionInPartition(idx);
			if (n >= 0) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Out-of-range indexes throw instead of returning null, unlike getEntry.
	 */
	public PartitionGroup getPartition(int n) {
		if (n < 0 || n >= getPartitionCount()) {
			throw new ArrayIndexOutOfBoundsException(n);
		}
		return (PartitionGroup) partitions.get(n);
	}

	/**
	 * Start position of partition p in the flat list, or -1 when p is out of range; with
	 * partitions of 4 and 3 items, partition 1 starts at 4.
	 */
	public int getPartitionStart(int p) {
		recalculateCount();
		int result = -1;
		if (p >= 0 && p < getPartitionCount()) {
			int i = 0;
			for (int j = 0; j < p; j++) {
				i += ((PartitionGroup) partitions.get(j)).getItemCount();
			}

			result = i;
		}

		return result;
	}

	/**
	 * Walks the partitions adding up item counts until idx falls inside one; returns -1 when idx
	 * is at or beyond getCount.
	 */
	public int getPartitionIndex(int idx) {
		if (idx < 0) {
			throw new ArrayIndexOutOfBoundsException(idx);
		}

		recalculateCount();

		int result = -1;
		int i = 0;
		for (int k = 0, l = getPartitionCount(); k < l; k++) {
			PartitionGroup p = (PartitionGroup) partitions.get(k);
			int n = i + p.getItemCount();
			if (idx >= i && idx < n) {
				result = k;
				break;
			}
			i = n;
		}

		return result;
	}

	/**
	 * Offset of idx within its partition, with the header at offset -1. A shown-header partition
	 * starting at 4 maps position 4 to -1 and position 5 to the first record, 0. Out-of-range
	 * positions also give -1.
	 */
	public int getPositionInPartition(int idx) {
		if (idx < 0) {
			throw new ArrayIndexOutOfBoundsException(idx);
		}

		recalculateCount();

		int result = -1;
		int i = 0;
		for (int k = 0, l = getPartitionCount(); k < l; k++) {
			PartitionGroup p = (PartitionGroup) partitions.get(k);
			int n = i + p.getItemCount();
			if (idx >= i && idx < n) {
				result = idx - i;
				if (p.isHeaderShown()) {
					result--;
				}
				break;
			}
			i = n;
		}

		return result;
	}

	@Override
	public void clear() {
		if (partitions != null) {

			Iterator iterator = partitions.iterator();
			for (; iterator.hasNext();){
				PartitionGroup partition = (PartitionGroup)iterator.next(); 
				partition.clearEntries();
			}
			partitions.clear();
		}

		invalidateCount();

		notifyDataSetChanged();
	}

	/**
	 * Unlike a plain getter, this removes the record at idx from its partition, drops the
	 * partition once it is empty and notifies observers; header rows and out-of-range positions
	 * return null without changes.
	 */
	@Override
	public synchronized BackupItem getRecord(int idx) {

		BackupItem item = null;

		if (idx >= 0 && idx < getCount()) {
			int part = getPartitionIndex(idx);
			if (part >= 0) {
				int offset = getPositionInPartition(idx);
				if (offset >= 0) {
					PartitionGroup pg = (PartitionGroup) partitions.get(part);
					RecordEntry entry = pg.removeEntry(offset);
					if (pg.isEmpty()) {
						removePartition(part);
					}

					if (entry != null) {
						invalidateCount();
						notifyDataSetChanged();
						item = entry.record;
					}
				}
			}
		}

		return item;
	}

	/**
	 * Files the item under its entry key, creating a partition with a shown header and no
	 * empty-header row when none exists. Returns true for every non-null item, whatever addEntry
	 * returned.
	 */
	public synchronized boolean addRecord(BackupItem item) {
		if (item != null) {
			RecordEntry entry = new RecordEntry(item);
			String key = entry.getKey();
			int part = findPartitionIndex(key);

			PartitionGroup pg;
			if (part >= 0) {
				pg = (PartitionGroup) partitions.get(part);
				pg.addEntry(entry);
			} else {
				pg = new PartitionGroup(this, key, true, false);
				pg.addEntry(entry);
				insertPartition(pg);
			}

			invalidateCount();
			notifyDataSetChanged();
			return true;
		}

		return false;
	}

	/**
	 * Notifications are off during the loop, so each addRecord skips its recount and notify, and
	 * one recount and notify follow at the end. An empty list returns true with no notify, and a
	 * null list returns false.
	 */
	@Override
	public synchronized boolean addRecords(List records) {
		if (records != null) {
			if (records.size() == 0) {
				return true;
			}

			setNotifyEnabled(false);

			BackupItem item;
			// The update clause runs addRecord after the body has read the next item.
			for (Iterator it = records.iterator(); it.hasNext(); addRecord(item)) {
				item = (BackupItem) it.next();
			}

			setNotifyEnabled(true);

			invalidateCount();
			notifyDataSetChanged();
			return true;
		}

		return false;
	}

	/**
	 * Only record rows are clickable; headers and out-of-range positions are not.
	 */
	@Override
	public boolean isEnabled(int idx) {
		int view_type = getItemViewType(idx);
		return view_type == 1;
	}

	@Override
	public int getCount() {
		recalculateCount();
		return itemCount;
	}

	/**
	 * Null for header rows and out-of-range positions.
	 */
	public RecordEntry getEntry(int idx) {
		recalculateCount();
		RecordEntry entry = null;
		if (idx >= 0 && idx < getCount()) {
			int part = getPartitionIndex(idx);
			if (part >= 0) {
				int n = getPositionInPartition(idx);
				if (n >= 0) {
					PartitionGroup p = (PartitionGroup) partitions.get(part);
					entry = p.getEntry(n);
				}
			}
		}

		return entry;
	}

	/**
	 * Counts records only, leaving out header rows, unlike getCount.
	 */
	public int getRecordCount() {
		int n = 0;
		for (Iterator iterator = partitions.iterator(); iterator.hasNext();) {
			PartitionGroup p = (PartitionGroup) iterator.next();
			n += p.getRecordCount();
		}

		return n;
	}

	@Override
	public Object getItem(int idx) {
		RecordEntry record = getEntry(idx);
		return record != null ? record.record : null;
	}

	@Override
	public long getItemId(int idx) {
		// Header rows map to id -1.
		recalculateCount();
		BackupItem item = (BackupItem) getItem(idx);
		return item != null ? item.getId() : -1;
	}

	public void setNotifyEnabled(boolean enabled) {
		notifyEnabled = enabled;
	}

	/**
	 * Returns 0 for an empty list, 2 when idx is the last row of its partition, and 1 otherwise.
	 * For the final partition, getPartitionStart(part + 1) is -1, so pos is -2 and that
	 * partition's rows give 1. With partitions of 4 and 3 items, position 3 gives 2 and position 6
	 * gives 1.
	 */
	@Override
	public int getHeaderState(int idx) {
		int state = 0;

		if (getCount() == 0) {
			state = 0;
		} else {
			int part = getPartitionIndex(idx);
			int pos = getPartitionStart(part + 1) - 1;
			state = pos != -1 && idx == pos ? 2
					: 1;
		}

		return state;
	}

	/**
	 * Rebinds the supplied header view with the section that contains idx, and skips positions
	 * that fall outside any partition.
	 */
	@Override
	public void configureHeader(View header, int idx, int alpha) {
		int section = getPartitionIndex(idx);
		if (section >= 0) {
			bindHeaderView(header, context, section);
		}
	}

}
