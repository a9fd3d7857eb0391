/*
 * A worker thread that deletes the record at the activity's selectedPosition and clears the
 * selection. It then signals the handler with message 4099, arg1 8195 and arg2 -1.
 */
package com.evrotia.go.backup.pro;

import android.os.Message;

class RecordsListDeleteThread extends Thread {
    final RecordsListActivity activity;

    RecordsListDeleteThread(RecordsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // -1 means nothing is selected, and the message is sent in either case.
        if (activity.selectedPosition != -1) {
            // delete record and clean up
            activity.deleteRecordAt(activity.selectedPosition);
            activity.selectedPosition = -1;
        }
        
        // finally dismiss the dialog
        Message.obtain(activity.handler, 4099, 8195, -1).sendToTarget();
    }
}
