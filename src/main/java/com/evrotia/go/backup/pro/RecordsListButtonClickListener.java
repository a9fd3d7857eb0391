package com.evrotia.go.backup.pro;

import android.view.View;

class RecordsListButtonClickListener implements View.OnClickListener {
    final RecordsListActivity activity;
    
    RecordsListButtonClickListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.confirmSmartMerge();
    }
}
