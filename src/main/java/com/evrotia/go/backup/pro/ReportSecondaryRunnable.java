/*
 * Reruns the secondary task, reloads the results and then refreshes the view, in that order, so
 * the view shows the new results.
 */
package com.evrotia.go.backup.pro;

class ReportSecondaryRunnable implements Runnable {
    final ReportSecondaryClickListener parentListener;
    
    ReportSecondaryRunnable(ReportSecondaryClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void run() {
        parentListener.activity.secondaryTask.execute();
        parentListener.activity.loadResults();
        parentListener.activity.updateView();
    }
}
