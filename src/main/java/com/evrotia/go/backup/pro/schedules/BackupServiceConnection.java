/*
 * Bridges the asynchronous bindService call in ScheduleManager2 back to the plan it was started
 * for, holding the context, plan and options captured at bind time.
 */
package com.evrotia.go.backup.pro.schedules;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.model.ServiceBinder;

class BackupServiceConnection implements ServiceConnection {
    final ScheduleManager2 owner;
    final Context context;
    final BackupPlan plan;
    final AppBackupOptions options;

    BackupServiceConnection(ScheduleManager2 owner, Context context, BackupPlan plan,
            AppBackupOptions options) {
        this.owner=owner;
        this.context=context;
        this.plan=plan;
        this.options=options;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The bound service is stored on the manager first, because runWithWorkerService only
        // starts the task while workerService is non-null.
        owner.workerService=((ServiceBinder)service).getService();
        owner.runWithWorkerService(context, plan, options);
    }

}
