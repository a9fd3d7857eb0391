/*
 * Turns restore task progress into restore handler messages, so the UI work runs on the handler's
 * thread.
 */
package com.evrotia.go.backup.pro;

import android.os.Message;

import com.evrotia.go.backup.pro.model.ProgressCallback;

class RestoreTaskCallback implements ProgressCallback {
    final RestoreActivity activity;
    
    RestoreTaskCallback(RestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(Object progress, Object data) {
        // Every progress update asks for progress dialog 8193 through message 4098.
        activity.handler.sendEmptyMessage(4098);
    }
    
    @Override
    public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
        // nothing to do here   
    }

    @Override
    public void onEntryDone(boolean success, Object results, Object confirm) {
        // Queues the list reload (4097) before the dialog dismissal (4099), so they run in that
        // order. The success flag and results are not passed on.
        Message.obtain(activity.handler, 4097).sendToTarget();
        activity.handler.sendEmptyMessage(4099);
    }
}
