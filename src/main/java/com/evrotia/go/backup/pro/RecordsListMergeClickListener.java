/*
 * A click handler that asks RecordsListActivity to confirm a smart merge. No merge starts here.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class RecordsListMergeClickListener implements View.OnClickListener {
    final RecordsListActivity activity;
    
    RecordsListMergeClickListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.confirmSmartMerge();
    }
}
