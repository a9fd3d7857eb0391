/*
 * Handles a broadcast by taking a wake lock and posting a BootTask, built with this receiver and
 * the context, to the background handler. Its two helper methods re-arm stored schedules and the
 * upgrade push.
 */
package com.evrotia.go.backup.pro.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.go.backup.pro.schedules.BackgroundHandler;
import com.evrotia.go.backup.pro.schedules.ScheduleManager;
import com.evrotia.go.backup.pro.schedules.WakeLocks;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The lock is taken before posting, so the device can stay awake until the posted work
		// runs.
		WakeLocks.acquireWakeLock(context);
		BackgroundHandler.post(new BootTask(this, context));
	}

	final void restoreSchedules(Context context) {
		ScheduleManager sm = ScheduleManager.getInstance(context);
		// Expired plans are disabled before rescheduling, and the manager is closed only after
		// both calls.
		sm.disableExpiredPlans();
		sm.rescheduleAll();
		sm.close();
	}

	final void restoreUpgradePush(Context context) {
		if (UpgradePushScheduler.isExtensionAbsent(context)) {
			UpgradePushScheduler scheduler = UpgradePushScheduler.getInstance(context);
			scheduler.scheduleUpgradePush();
		}
	}
}
