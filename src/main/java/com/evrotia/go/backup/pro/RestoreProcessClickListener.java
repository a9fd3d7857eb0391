/*
 * View click handler that starts the restore through the restore process activity's startProcess.
 * Apart from that activity reference, it holds no state.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

//--------------------------------------------------------------------------------------------------------------
//  监听器
//--------------------------------------------------------------------------------------------------------------
class RestoreProcessClickListener implements View.OnClickListener {
    
    final RestoreProcessActivity activity;
    
    RestoreProcessClickListener(RestoreProcessActivity activity) { 
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.startProcess();
    }
    
}
