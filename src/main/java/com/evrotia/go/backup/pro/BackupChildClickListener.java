/*
 * Toggles the selection of a backup entry when its child row is tapped, redraws that row, and
 * redraws the owning group row if it is on screen. It reads activity.adapter and
 * activity.listView, and casts the adapter to BackupRecordAdapter for the selection and bind
 * calls.
 */
package com.evrotia.go.backup.pro;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;

/**
 * Used by BackupActivity.
 */
class BackupChildClickListener implements ExpandableListView.OnChildClickListener {

    final BackupActivity activity;

    BackupChildClickListener(BackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view,
            int groupPosition, int childPosition, long id) {
        final BaseEntry entry = (BaseEntry) activity.adapter.getChild(groupPosition, childPosition);
        // A position with no child entry changes nothing, but the click is still reported as
        // handled.
        if (entry != null) {
            ((BackupRecordAdapter) activity.adapter).setEntrySelected(
                    entry, entry.isSelected() == false);
            ((BackupRecordAdapter) activity.adapter).bindChildView(
                    view, groupPosition, childPosition);

            // Rebind the group view if it is visible
            final long groupPackedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
            final int flatPosition = activity.listView.getFlatListPosition(groupPackedPosition);
            final int firstVisiblePos = activity.listView.getFirstVisiblePosition();
            final int lastVisiblePos = activity.listView.getLastVisiblePosition();
            if (flatPosition >= firstVisiblePos && flatPosition <= lastVisiblePos) {
                final ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                // getChildAt indexes only the views now on screen, so the group's flat position is
                // offset by the first visible one; for example, flat position 7 with first visible
                // 5 gives child index 2.
                final View groupView = activity.listView.getChildAt(
                        flatPosition - firstVisiblePos);
                ((BackupRecordAdapter) adapter).bindGroupView(groupView, groupPosition);
            }
        }
        // Returning true tells the list the click was consumed.
        return true;
    }
}
