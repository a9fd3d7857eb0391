/*
 * Receives adapter events for a single group or child and rebinds only that row's view, instead of
 * refreshing the whole restore list. Both methods map the adapter position to a flat list position
 * and act only when it falls in the visible range. Off-screen rows are bound anyway when they
 * scroll into view.
 */
package com.evrotia.go.backup.pro;

import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evrotia.go.backup.pro.ui.AdapterEventListener;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;

class RestoreExpandListener implements AdapterEventListener {
    final RestoreActivity activity;
    final BackupRecordAdapter recordAdapter;
    
    RestoreExpandListener(RestoreActivity activity, BackupRecordAdapter recordAdapter) {
        this.activity = activity;
        this.recordAdapter = recordAdapter;
    }

    @Override
    public void onGroupUpdated(BaseExpandableListAdapter adapter, int groupPosition) {
        // Does nothing until the activity has a list view.
        if (activity.listView != null) {
            long flatPos = ExpandableListView.getPackedPositionForGroup(groupPosition);
            int groupFlatPos = activity.listView.getFlatListPosition(flatPos);
            int firstVisiblePos = activity.listView.getFirstVisiblePosition();
            int lastVisiblePos = activity.listView.getLastVisiblePosition();
            
            if (groupFlatPos >= firstVisiblePos && groupFlatPos <= lastVisiblePos) {
                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted. For example, flat position 9 with position 6 first
                // visible gives child 3.
                View groupView = activity.listView.getChildAt(groupFlatPos - firstVisiblePos);
                recordAdapter.bindGroupView(groupView, groupPosition);
            }
        }
    }

    @Override
    public void onChildUpdated(BaseExpandableListAdapter adapter,
            int groupPosition, int childPosition) {
        if (activity.listView != null) {
            // A child of a collapsed group has flat position -1, which fails the range check
            // below, so nothing is rebound.
            long flatPos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
            int childFlatPos = activity.listView.getFlatListPosition(flatPos);
            int firstVisiblePos = activity.listView.getFirstVisiblePosition();
            int lastVisiblePos = activity.listView.getLastVisiblePosition();
            
            if (childFlatPos >= firstVisiblePos && childFlatPos <= lastVisiblePos) {
                View childView = activity.listView.getChildAt(childFlatPos - firstVisiblePos);
                recordAdapter.bindChildView(childView, groupPosition, childPosition);
            }
        }
    }
}
