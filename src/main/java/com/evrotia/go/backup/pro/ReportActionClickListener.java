/*
 * With a primary task set, shows loading and reruns the task in the background through
 * ReportActionRunnable. Otherwise it only refreshes the view.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class ReportActionClickListener implements View.OnClickListener {
    final ReportActivity activity;
    
    ReportActionClickListener(ReportActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.primaryTask != null) {
            // task need to be re-executed
            activity.showLoading();
            activity.runInBackground(new ReportActionRunnable(this));
        } else {
            // nothing to run: close the report
            activity.updateView();
        }
    }
}
