package com.evrotia.go.backup.pro;

import android.view.View;

class RecordsListActionClickListener implements View.OnClickListener {
    final RecordsListActivity activity;
    
    RecordsListActionClickListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.openBatchDelete();
    }
}
