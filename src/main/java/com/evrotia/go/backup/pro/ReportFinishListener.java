/*
 * A dialog button handler that closes the whole report activity instead of dismissing only the
 * dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class ReportFinishListener implements DialogInterface.OnClickListener {
    final ReportActivity activity;
    
    ReportFinishListener(ReportActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // just finish the activity
        activity.finish();
    }
}
