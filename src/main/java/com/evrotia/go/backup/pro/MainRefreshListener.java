package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by MainActivity.
 */
class MainRefreshListener implements View.OnClickListener {

    final MainActivity activity;

    MainRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the backup page.
     */
    @Override
    public void onClick(View view) {
        activity.openBackupPage();
    }
}
