/*
 * Maps the chosen item index in the sort dialog to a sort type: 0 is app name, 1 is app size and 2
 * is install state. It asks the restore activity to re-sort its app list with that type and then
 * dismisses the dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

import com.evrotia.go.backup.pro.data.AppEntryComparator.SORT_TYPE;

class RestoreSortDialogListener implements DialogInterface.OnClickListener {
    final RestoreActivity activity;
    
    RestoreSortDialogListener(RestoreActivity activity) {
        this.activity = activity;
    }

    // sort by selected method on dialog
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0: // sort by app name
            activity.sortAppList(SORT_TYPE.SORT_BY_APP_NAME);
            break;
            
        case 1: // sort by app size
            activity.sortAppList(SORT_TYPE.SORT_BY_APP_SIZE);
            break;
            
        case 2: // sort by install state
            activity.sortAppList(SORT_TYPE.SORT_BY_APP_INSTALL_STATE);
            break;

        // Any other index sorts nothing, but the dialog is still dismissed.
        default:
            break;
        }
        
        dialog.dismiss();
    }
}
