/*
 * On a button click in the root alert, runs the root check and load, then stores false under the
 * should_show_root_alert_dialog preference.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

/**
 * Used by MainActivity.
 */
class MainRootAlertDismissListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainRootAlertDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.checkRootAndLoad();
        activity.preferences.putBoolean2(activity,
                "should_show_root_alert_dialog",
                false);
    }
}
