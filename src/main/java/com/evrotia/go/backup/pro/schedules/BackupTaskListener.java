/*
 * Receives the result of a scheduled backup task from the worker service and ends the plan; only
 * the completion callback acts, and the progress callbacks are empty.
 */
package com.evrotia.go.backup.pro.schedules;

import android.content.Context;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.ProgressCallback;

class BackupTaskListener implements ProgressCallback {
    final ScheduleManager2 owner;
    final BackupPlan plan;
    final BackupableRecord record;

    BackupTaskListener(ScheduleManager2 owner, BackupPlan plan, BackupableRecord record) {
        this.owner=owner;
        this.plan=plan;
        this.record=record;
    }

    @Override
    public void onUpdate(Object progress, Object data) {

    }

    @Override
    public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
    }

    @Override
    public void onEntryDone(boolean success, Object results, Object confirm) {
        Context appContext=owner.workerService.getApplication().getApplicationContext();
        if (success){
            owner.showSuccessNotification(appContext, plan);
        }
        // The backup at the record's path is registered whether or not the task succeeded, and
        // finishPlan then advances the queue; only the success notification depends on the flag.
        BackupRecord backup=new BackupRecord(appContext, record.getBackupPath());
        BackupManager.getInstance().addBackup(backup);
        owner.finishPlan(appContext, plan);
    }

}
