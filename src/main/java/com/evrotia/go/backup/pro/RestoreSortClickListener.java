/*
 * Opens the RestoreActivity dialog with id 8194 whenever the attached view is clicked; it keeps no
 * other state.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class RestoreSortClickListener implements View.OnClickListener {
    final RestoreActivity activity;
    
    RestoreSortClickListener(RestoreActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.showDialog(8194);
    }
}
