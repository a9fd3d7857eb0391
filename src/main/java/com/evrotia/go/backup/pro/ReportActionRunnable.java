/*
 * Reruns the primary task, reloads the results and then refreshes the view, in that order, so the
 * view shows the new results.
 */
package com.evrotia.go.backup.pro;

class ReportActionRunnable implements Runnable {
    final ReportActionClickListener parentListener;
    
    ReportActionRunnable(ReportActionClickListener parentListener) {
        this.parentListener = parentListener;
    }
    
    @Override
    public void run() {
        parentListener.activity.primaryTask.execute();
        parentListener.activity.loadResults();
        parentListener.activity.updateView();
    }
}
