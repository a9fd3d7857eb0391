/*
 * Runs the export off the UI thread and reports back only through handler messages.
 */
package com.evrotia.go.backup.pro;

import android.os.Message;

class RecordsListExportThread extends Thread {
    final RecordsListExportDialogListener dialogListener;
    
    RecordsListExportThread(RecordsListExportDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
    
    @Override
    public void run() {
        if (dialogListener.activity.exportRecord(dialogListener.recordTime, dialogListener.position)) {
            // Message 4108 carries a string resource id in arg1, which the handler shows as a
            // toast.
            Message.obtain(dialogListener.activity.handler, 4108, R.string.msg_export_successfully, -1).sendToTarget();
        } else {
            Message.obtain(dialogListener.activity.handler, 4108, R.string.msg_export_failed, -1).sendToTarget();
        }
        // Sent in both outcomes, so progress dialog 8195, opened before the thread started, is
        // dismissed after either result.
        Message.obtain(dialogListener.activity.handler, 4099, 8195, -1).sendToTarget();
    }
}
