/*
 * Runs on the handler's thread and turns message codes, posted by dialogs, background threads and
 * runnables, into calls on the records list activity. Most codes call one activity method. Some
 * read arg1 as a dialog id, a string resource id or a list position.
 */
package com.evrotia.go.backup.pro;

import android.os.Handler;
import android.os.Message;

class RecordsListMessageHandler extends Handler {
    final RecordsListActivity activity;
    
    RecordsListMessageHandler(RecordsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 4098:
            // An arg1 of zero or less means no dialog, so nothing is shown.
            if (msg.arg1 > 0) {
                activity.showDialog(msg.arg1);
            }
            break;

        case 4099:
            // dismissDialog throws if that dialog was never shown. The exception is printed and
            // ignored, so a repeated dismiss does no harm.
            try {
                if (msg.arg1 > 0) {
                    activity.dismissDialog(msg.arg1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 4108:
            if (msg.arg1 > 0) {
                activity.showToast(activity.getString(msg.arg1));
            }
            break;
            
        case 4100:
            activity.showList();
            break;
            
        case 4101:
            activity.showPrompt();
            break;

        case 4102:
            activity.updatePromptFlags();
            break;
            
        case 4109:
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
            break;
            
        case 4103:
            activity.refreshListOrEmpty();
            break;
            
        case 4104:
            activity.onSdCardUnmounted();
            break;
            
        case 4105:
            activity.showNoRecordPrompt();
            break;
            
        case 4106:
            // The position is stored before dialog 8194 is shown, so it is already set when that
            // dialog is built.
            activity.selectedPosition = msg.arg1;
            activity.showDialog(8194);
            break;
            
        case 4107:
            activity.startDeleteTask();
            break;

        default:
            break;
        }
    }
}
