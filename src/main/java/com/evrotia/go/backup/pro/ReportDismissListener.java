/*
 * A dialog button handler that just dismisses its dialog and leaves the report activity and its
 * results unchanged.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class ReportDismissListener implements DialogInterface.OnClickListener {
    final ReportActivity activity;
    
    ReportDismissListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
