/*
 * On click, starts BackupSettingActivity from MainActivity with an explicit intent naming that
 * class.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.view.View;

/**
 * Used by MainActivity.
 */
class MainOpenSettingsListener implements View.OnClickListener {

    final MainActivity activity;

    MainOpenSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(activity, BackupSettingActivity.class);
        activity.startActivity(intent);
    }
}
