/*
 * A click handler whose only job is to call MainActivity.openRecordsPage. The navigation itself
 * stays in the activity.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by MainActivity.
 */
class MainRestoreClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainRestoreClickListener(MainActivity activity) {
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
