package com.evrotia.go.backup.pro;

import android.view.View;

class RestoreRefreshClickListener implements View.OnClickListener {
    final RestoreActivity activity;
    
    RestoreRefreshClickListener(RestoreActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.startRestore();
    }
}
