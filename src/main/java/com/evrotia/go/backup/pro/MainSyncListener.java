package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by MainActivity.
 */
class MainSyncListener implements View.OnClickListener {

    final MainActivity activity;

    MainSyncListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the records page.
     */
    @Override
    public void onClick(View view) {
        activity.openRecordsPage();
    }
}
