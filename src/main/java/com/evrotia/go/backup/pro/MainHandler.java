/*
 * Handles messages on the looper of the thread that created it. Code 4100 passes arg1 to
 * updateOldBackupProgress and code 4099 dismisses the loading dialog; any other code is ignored.
 */
package com.evrotia.go.backup.pro;

import android.os.Handler;
import android.os.Message;

/**
 * Used by MainActivity.
 */
class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 4100: {
            // Update progress
            activity.updateOldBackupProgress(msg.arg1);
            break;
        }
        case 4099: {
            activity.dismissLoadingDialog();
            break;
        }
        }
    }
}
