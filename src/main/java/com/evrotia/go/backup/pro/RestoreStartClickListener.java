/*
 * Starts the restore on the held RestoreActivity whenever the attached view is clicked; the
 * listener keeps no other state.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class RestoreStartClickListener implements View.OnClickListener {
    final RestoreActivity activity;
    
    RestoreStartClickListener(RestoreActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.startRestore();
    }
}
