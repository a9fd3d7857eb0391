/*
 * A dialog button handler that only dismisses the dialog it belongs to and leaves the records list
 * activity untouched.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RecordsListDismissListener implements DialogInterface.OnClickListener {
    final RecordsListActivity activity;
    
    RecordsListDismissListener(RecordsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
