/*
 * On confirm, posts message 4107 to the activity's handler, which then calls startDeleteTask. Only
 * after posting does it dismiss the dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RecordsListConfirmListener implements DialogInterface.OnClickListener {
    final RecordsListActivity activity;
    
    RecordsListConfirmListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handler.sendEmptyMessage(4107);
        dialog.dismiss();
    }
}
