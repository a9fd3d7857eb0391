package com.evrotia.go.backup.pro;

import android.os.Message;

import com.evrotia.go.backup.pro.model.ProgressCallback;

class RestoreTaskCallback implements ProgressCallback {
    final RestoreActivity activity;
    
    RestoreTaskCallback(RestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(Object arg1, Object arg2) {
        activity.handler.sendEmptyMessage(4098);
    }
    
    @Override
    public void onEntryUpdate(Object arg1, Object arg2, Object arg3, Object arg4) {
        // nothing to do here   
    }

    @Override
    public void onEntryDone(boolean success, Object arg1, Object arg2) {
        Message.obtain(activity.handler, 4097).sendToTarget();
        activity.handler.sendEmptyMessage(4099);
    }
}
