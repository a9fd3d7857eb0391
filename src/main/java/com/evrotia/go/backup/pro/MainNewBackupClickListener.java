/*
 * A click handler whose only job is to call MainActivity.openBackupPage. The navigation itself
 * stays in the activity.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by MainActivity.
 */
class MainNewBackupClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainNewBackupClickListener(MainActivity activity) {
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
