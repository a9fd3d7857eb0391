/*
 * On confirmation, queues message 4103 on the restore activity's handler, then stops the restore
 * through stopProcess and dismisses the dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RestoreProcessConfirmStopListener implements DialogInterface.OnClickListener {

    final RestoreProcessActivity activity;

    RestoreProcessConfirmStopListener(RestoreProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handler.sendEmptyMessage(4103);
        activity.stopProcess();
        dialog.dismiss();
    }

}
