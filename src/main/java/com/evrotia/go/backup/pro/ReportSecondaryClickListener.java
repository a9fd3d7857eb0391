/*
 * With a secondary task set, shows loading and reruns the task in the background through
 * ReportSecondaryRunnable. Otherwise it only refreshes the view.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class ReportSecondaryClickListener implements View.OnClickListener {
    final ReportActivity activity;
    
    ReportSecondaryClickListener(ReportActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.secondaryTask != null) {
            // task need to be re-executed
            activity.showLoading();
            activity.runInBackground(new ReportSecondaryRunnable(this));
        } else {
            // nothing to run: close the report
            activity.updateView();
        }
    }
}
