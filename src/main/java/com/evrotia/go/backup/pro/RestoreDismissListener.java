/*
 * A dialog button handler that only dismisses its dialog and leaves the restore activity
 * unchanged.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RestoreDismissListener implements DialogInterface.OnClickListener {
    final RestoreActivity activity;
    
    RestoreDismissListener(RestoreActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
