/*
 * Redraws one group or child row of the backup activity's expandable list in place when the
 * adapter reports that row changed, instead of refreshing the whole list. Each callback turns the
 * adapter position into a packed position and then into a flat list position. It rebinds the
 * existing row view only when that row is on screen.
 */
package com.evrotia.go.backup.pro;

import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evrotia.go.backup.pro.ui.AdapterEventListener;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;

class BackupExpandListener implements AdapterEventListener {
	
	final BackupActivity activity;
	final BackupRecordAdapter recordAdapter;
	
	BackupExpandListener(BackupActivity activity, BackupRecordAdapter recordAdapter) {
		this.activity = activity;
		this.recordAdapter = recordAdapter;
	}

	@Override
	public void onGroupUpdated(BaseExpandableListAdapter adapter, int groupPosition) {
		// Updates are dropped while the activity has no list view.
		if (activity.listView != null) {
			// The packed position combines the group index (and child index) in one long.
			// getFlatListPosition maps it to a row index that counts the expanded children above
			// it.
			long pos = ExpandableListView.getPackedPositionForGroup(groupPosition);
			int flatPos = activity.listView.getFlatListPosition(pos);
			int firstPos = activity.listView.getFirstVisiblePosition();
			int lastPos = activity.listView.getLastVisiblePosition();
			if (flatPos >= firstPos && flatPos <= lastPos) {
				// getChildAt indexes visible rows only, so the first visible position is
				// subtracted; for example, flat row 12 with row 10 first on screen is child 2.
				View view = activity.listView.getChildAt(flatPos - firstPos);
				recordAdapter.bindGroupView(view, groupPosition);
			}
		}
	}

	@Override
	public void onChildUpdated(BaseExpandableListAdapter adapter, int groupPosition,
			int childPosition) {
		if (activity.listView != null) {
			long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
			int flatPos = activity.listView.getFlatListPosition(pos);
			int firstPos = activity.listView.getFirstVisiblePosition();
			int lastPos = activity.listView.getLastVisiblePosition();
			if (flatPos >= firstPos && flatPos <= lastPos) {
				View view = activity.listView.getChildAt(flatPos - firstPos);
				recordAdapter.bindChildView(view, groupPosition, childPosition);
			}
		}
	}

}
