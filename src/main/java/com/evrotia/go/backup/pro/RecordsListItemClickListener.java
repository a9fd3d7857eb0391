/*
 * Starts a restore for the tapped row, passing the adapter's item id for that position rather than
 * the position itself. With no adapter attached, the tap does nothing.
 */
package com.evrotia.go.backup.pro;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class RecordsListItemClickListener implements AdapterView.OnItemClickListener {
    final RecordsListActivity activity;
    
    RecordsListItemClickListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            activity.startRestore(adapter.getItemId(position));
        }
    }
}
