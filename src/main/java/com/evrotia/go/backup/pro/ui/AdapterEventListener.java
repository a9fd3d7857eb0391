/*
 * Notified by the adapter's handler when one child row or one group row needs redrawing.
 */
package com.evrotia.go.backup.pro.ui;

import android.widget.BaseExpandableListAdapter;

public interface AdapterEventListener {
    public void onChildUpdated(BaseExpandableListAdapter adapter, int groupPosition, int childPosition);

    public void onGroupUpdated(BaseExpandableListAdapter adapter, int groupPosition);
}
