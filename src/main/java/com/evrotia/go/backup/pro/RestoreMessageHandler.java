/*
 * Runs restore activity UI work for message codes posted from other threads and callbacks. The
 * work is reloading the list, showing or dismissing progress dialog 8193, toasting a string
 * resource, and refreshing the adapter. Unknown codes go to the base Handler.
 */
package com.evrotia.go.backup.pro;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseExpandableListAdapter;

class RestoreMessageHandler extends Handler {
    final RestoreActivity activity;
    
    RestoreMessageHandler(RestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 4097:
            activity.loadRestoreList();
            break;
            
        case 4098:
            activity.showDialog(8193);
            break;
            
        case 4099:
            // Dismissing a dialog that was never shown throws; the error is printed and ignored.
            try {
                activity.dismissDialog(8193);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
            
        case 4100:
            // arg1 carries the string resource id to show.
            activity.showToast(activity.getString(msg.arg1));
            break;
            
        case 4102:
            // Skips the refresh when there is no adapter or it holds no entries.
            if (activity.adapter != null && !activity.adapter.isEmpty()) {
                ((BaseExpandableListAdapter) activity.adapter).notifyDataSetChanged();
            }
            break;
            
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
