/*
 * Restores saved schedules and then the upgrade push through the BootReceiver, releasing the wake
 * lock only after both have run.
 */
package com.evrotia.go.backup.pro.model;

import android.content.Context;

import com.evrotia.go.backup.pro.schedules.WakeLocks;

class BootTask implements Runnable {
    final BootReceiver receiver;
    final Context context;

    BootTask(BootReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        receiver.restoreSchedules(context);
        receiver.restoreUpgradePush(context);

        WakeLocks.releaseWakeLock();
    }
}
