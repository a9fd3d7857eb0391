package com.evrotia.go.backup.pro.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.evrotia.go.backup.pro.PreferenceStore;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules upgrade push notices.
 */
public class UpgradePushScheduler {
    private Context context;
    private static UpgradePushScheduler instance = null;

    private UpgradePushScheduler(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the singleton.
     */
    public static UpgradePushScheduler getInstance(Context context) {
        if (null == instance) {
            instance = new UpgradePushScheduler(context);
        }
        return instance;
    }

    /**
     * Checks if the GO Backup extension is absent.
     * 
     * @param context Activity context
     * @return if the extension is absent
     */
    public static boolean isExtensionAbsent(Context context) {
        boolean absent = true;
        List<PackageInfo> packages = AppUtils.getInstalledPackageList(context);
        if (!AppUtils.isListEmpty(packages)) {
            for (PackageInfo pkg : packages) {
                if (pkg.packageName.equals("com.evrotia.go.backup.ex")) {
                    absent = false;
                }
            }
        }
        return absent;
    }

    /**
     * Schedules the upgrade push alarm.
     */
    public void scheduleUpgradePush() {
        setAlarm(computeNextPushTime());
    }

    /**
     * Checks if the upgrade push has not been scheduled yet.
     * 
     * @param context Activity Context
     * @return true if it has not been scheduled
     */
    public static boolean canShowUpgradePush(Context context) {
        // Scheduling is recorded once by markUpgradePushed, after which this returns false.
        return !PreferenceStore.getInstance().getBoolean2(context,
                "key_has_scheduled_upgrade_push", false);
    }

    /**
     * Schedules the upgrade push and records that it has been scheduled.
     * 
     * @param context Activity context
     */
    public void markUpgradePushed(Context context) {
        scheduleUpgradePush();
        PreferenceStore.getInstance().putBoolean2(context,
                "key_has_scheduled_upgrade_push", true);
    }

    private void setAlarm(long triggerTime) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.evrotia.go.backup.intent.action.upgrade_push");
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending upgrade broadcast.
        PendingIntent pendingBroadcast = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingBroadcast);
    }

    /**
     * A stored time still within the next 3 days is reused; otherwise a new one is computed and
     * stored.
     */
    private long computeNextPushTime() {
        PreferenceStore ps = PreferenceStore.getInstance();
        long nextScheduleTime = ps.getLong2(context,
                "key_next_schedule_upgrade_push_time", 0);
        long curTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(curTime);
        /**
         * If the stored time is past or more than 3 days away, schedule 3 days from now at 8 p.m.
         */
        if (nextScheduleTime < cal.getTimeInMillis()
                || nextScheduleTime - curTime > 259200000L) {
            cal.add(Calendar.DAY_OF_YEAR, 3);
            cal.set(Calendar.HOUR_OF_DAY, 20);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            nextScheduleTime = cal.getTimeInMillis();
            ps.putLong2(context, "key_next_schedule_upgrade_push_time", nextScheduleTime);
        }
        return nextScheduleTime;
    }
}
