/*
 * Handles taps on restore list child rows by flipping the entry's selection in the adapter and
 * rebinding the tapped row in place. When the parent group row is on screen, it is rebound as
 * well, all without a full data set change.
 */
package com.evrotia.go.backup.pro;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;

class RestoreChildClickListener implements ExpandableListView.OnChildClickListener {
    final RestoreActivity activity;
    
    RestoreChildClickListener(RestoreActivity activity) {
        this.activity = activity;
    }

    /**
     * Toggles the selection of the item when touched.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        BaseEntry entry = (BaseEntry) activity.adapter.getChild(groupPosition, childPosition);
        // A null child entry leaves everything unchanged.
        if (entry != null) {
            ((BackupRecordAdapter) activity.adapter).setEntrySelected(entry, !entry.isSelected());
            ((BackupRecordAdapter) activity.adapter).bindChildView(v, groupPosition, childPosition);
            
            // Converts the group to a flat list position and checks it against the visible range.
            // For example, a group at flat position 7 with rows 5 to 12 visible is child view 2 of
            // the list.
            long flatPos = ExpandableListView.getPackedPositionForGroup(groupPosition);
            int groupFlatPos = activity.listView.getFlatListPosition(flatPos);
            int firstVisiblePos = activity.listView.getFirstVisiblePosition();
            int lastVisiblePos = activity.listView.getLastVisiblePosition();
            
            if (groupFlatPos >= firstVisiblePos && groupFlatPos <= lastVisiblePos) {
                ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                View groupView = activity.listView.getChildAt(groupFlatPos - firstVisiblePos);
                ((BackupRecordAdapter) adapter).bindGroupView(groupView, groupPosition);
            }
        }
        
        // Returns true in all cases to mark the click as handled.
        return true;
    }
}
