/*
 * A click handler that only calls RecordsListActivity.openBatchDelete. What batch deletion does is
 * decided there.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class RecordsListBatchDeleteClickListener implements View.OnClickListener {
    final RecordsListActivity activity;
    
    RecordsListBatchDeleteClickListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.openBatchDelete();
    }
}
