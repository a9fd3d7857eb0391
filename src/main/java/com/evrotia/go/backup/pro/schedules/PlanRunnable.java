/*
 * Carries one plan to the background handler, so performBackup for that plan runs off the thread
 * that called schedule.
 */
package com.evrotia.go.backup.pro.schedules;

import android.content.Context;

class PlanRunnable implements Runnable {
    final ScheduleManager2 owner;
    final Context context;
    final BackupPlan plan;

    PlanRunnable(ScheduleManager2 owner, Context context, BackupPlan plan) {
        this.owner=owner;
        this.context=context;
        this.plan=plan;
    }

    @Override
    public void run() {
        owner.performBackup(context, plan);
    }

}
