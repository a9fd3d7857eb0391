/*
 * On confirm, asks the activity to open the merge process and then dismisses the dialog, in that
 * order.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RecordsListOkListener implements DialogInterface.OnClickListener {
    final RecordsListActivity activity;
    
    RecordsListOkListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openMergeProcess();
        dialog.dismiss();
    }
}
