/*
 * A receiver built with BackupSettingActivity that closes that activity when a broadcast with the
 * logout action arrives. It keeps the activity from construction and does nothing else.
 */
package com.evrotia.go.backup.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BackupSettingLogoutReceiver extends BroadcastReceiver {

    final BackupSettingActivity activity;

    BackupSettingLogoutReceiver(BackupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only this action closes the settings screen; a null or any other action is ignored.
        if ("com.evrotia.go.backup.logout".equals(action)) { // 注销
            activity.finish();
        }

    }

}
