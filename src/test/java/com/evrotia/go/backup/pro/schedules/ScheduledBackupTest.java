/*
 * Drives ScheduleManager end to end under Robolectric. Saving a plan sets alarms in the shadow
 * AlarmManager; alarm finds them by intent action so tests can fire them and check the reminder
 * notification and a full unattended backup. Other tests check rescheduling after boot, the
 * queueing in ScheduleManager2, and ScheduleDatabase write failures. setUp and tearDown clear the
 * singleton's instance field by reflection so each test gets a fresh manager. drainBackground
 * waits until work already posted to BackgroundHandler has run.
 */
package com.evrotia.go.backup.pro.schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.BackupService;
import com.evrotia.go.backup.pro.schedules.BackupPlan.BackupType;
import com.evrotia.go.backup.pro.schedules.BackupPlan.RepeatType;
import com.evrotia.go.stubs.DeviceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduledBackupTest {

    /**
     * These must equal the actions ScheduleManager puts on its alarm intents, since alarm matches
     * on them exactly.
     */
    private static final String BACKUP_ACTION = "com.evrotia.go.backup.intent.action.schduled_backup";
    private static final String NOTICE_ACTION = "com.evrotia.go.backup.intent.action.advance_notice";

    private Application app;
    private ScheduleManager scheduler;

    @Before
    public void setUp() throws Exception {
        // Clearing the field before getInstance keeps an instance from an earlier test, built on
        // an earlier application, from being reused.
        setStatic(ScheduleManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        scheduler = ScheduleManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // The manager is closed before its field is cleared, so the next test starts from nothing
        // open.
        scheduler.close();
        setStatic(ScheduleManager.class, "instance", null);
    }

    @Test
    public void bootBroadcastSetsThePlanAlarmsAgain() throws Exception {
        BackupPlan plan = dailyPlan();
        // The notice alarm is expected this many milliseconds before the run: 10 × 60000 ms, ten
        // minutes.
        plan.reminderMinutes = 10 * 60000;
        scheduler.savePlanAndSchedule(plan);
        scheduler.cancelAlarm(plan); // a reboot clears every alarm
        assertNull(alarm(BACKUP_ACTION));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Rescheduling may pass through the main looper and the background handler, so both are
        // drained before the alarms are checked.
        drainBackground();

        // Both alarms are checked against the reference next time, and the notice is set
        // reminderMinutes earlier.
        long next = ScheduleManager.computeNextTime(plan);
        assertEquals(next, alarm(BACKUP_ACTION).getTriggerAtMs());
        assertEquals(next - plan.reminderMinutes, alarm(NOTICE_ACTION).getTriggerAtMs());
    }

    @Test
    public void reminderAlarmPostsTheAdvanceNotice() {
        BackupPlan plan = dailyPlan();
        plan.reminderMinutes = 10 * 60000;
        scheduler.savePlanAndSchedule(plan);

        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(NOTICE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The notice is posted under the plan's id and titled with the first string of
        // schduled_backup_content.
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(plan.id);
        assertEquals(app.getResources().getStringArray(R.array.schduled_backup_content)[0],
                shadowOf(notice).getContentTitle());
    }

    @Test
    public void firedAlarmRunsTheBackupOntoTheSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // DeviceProvider serves the device content the backup reads, and it is registered under
        // each authority in its semicolon-separated list.
        DeviceProvider provider = Robolectric.buildContentProvider(DeviceProvider.class).create(DeviceProvider.info()).get();
        for (String authority : DeviceProvider.AUTHORITIES.split(";")) {
            ShadowContentResolver.registerProviderInternal(authority, provider);
        }
        ContentValues sms = new ContentValues();
        sms.put("address", "5550001");
        sms.put("body", "hello");
        sms.put("date", 1700000000000L);
        sms.put("type", 1);
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        BackupService service = Robolectric.buildService(BackupService.class).create().get();
        // Binding to BackupService returns the in-process service's binder, so the backup started
        // by the alarm runs within the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupService.class), service.onBind(null));
        BackupPlan plan = dailyPlan();
        scheduler.savePlanAndSchedule(plan);

        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(BACKUP_ACTION));

        File allBackups = new File(Environment.getExternalStorageDirectory(), "GOBackup/AllBackup");
        BackupRecord record = null;
        // For up to 30 seconds, each round idles the looper and drains background work until
        // BackupManager lists a backup.
        long end = System.currentTimeMillis() + 30000;
        while (record == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            drainBackground();
            List backups = BackupManager.getInstance().getBackups();
            if (backups != null && !backups.isEmpty()) {
                record = (BackupRecord) backups.get(0);
            }
            Thread.sleep(50);
        }
        assertNotNull("scheduled backup never finished", record);
        // The record must sit under AllBackup, with its database file present, and be readable.
        assertTrue(record.getBackupDir().startsWith(allBackups.getPath()));
        assertTrue(new File(record.getBackupDir(), "backup_config.db").exists());
        assertFalse(record.isUnreadable());
        assertTrue(record.containsSms()); // the plan's entries ran unattended
        assertTrue(record.getStats().systemDataItemCount > 0);
        assertNotNull(alarm(BACKUP_ACTION)); // the daily plan's next run is set again
    }

    @Test
    public void plansScheduledTogetherRunOneAfterTheOther() throws Exception {
        // ScheduleManager2 keeps its own singleton, so it is cleared as well.
        setStatic(ScheduleManager2.class, "instance", null);
        // Storage reads as removed, so nothing is written; the test looks only at how plans queue.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CountDownLatch hold = new CountDownLatch(1);
        // A task that blocks on the latch holds the background handler, so both schedule calls
        // happen before any queued work can run.
        BackgroundHandler.post(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        ScheduleManager2 manager = ScheduleManager2.getInstance();
        manager.schedule(app, dailyPlan());
        manager.schedule(app, dailyPlan());
        Field pending = ScheduleManager2.class.getDeclaredField("pendingPlans");
        pending.setAccessible(true);
        // pendingPlans is read while the handler is still held: with the first plan already
        // queued, only the second is expected to wait there.
        int queued = ((List) pending.get(manager)).size();
        hold.countDown();
        // Drained twice so that work posted by the first drained work also finishes before the
        // next test.
        drainBackground();
        drainBackground();
        assertEquals(1, queued);
    }

    @Test
    public void writesToAnUnopenableDatabaseFail() {
        // A directory at the database path means SQLite cannot open it as a file.
        assertTrue(app.getDatabasePath("schedules.db").mkdirs()); // a folder where the file should be
        ScheduleDatabase db = new ScheduleDatabase(app);
        ContentValues values = new ContentValues();
        values.put("enabled", 0);
        // Each write reports failure, -1 or false, instead of throwing.
        assertEquals(-1, db.insertPlan(dailyPlan()));
        assertFalse(db.updatePlan(1, values));
        assertFalse(db.deletePlan(1));
    }

    /**
     * No hour or minutes are set, so the plan runs at the fields' defaults.
     */
    private static BackupPlan dailyPlan() {
        BackupPlan plan = new BackupPlan();
        plan.backupType = BackupType.BACKUP_SYSTEM_DATA;
        plan.repeatType = RepeatType.DAILY;
        plan.startTime = System.currentTimeMillis() - 1000;
        plan.enabled = true;
        return plan;
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the action, or null if there
     * is none.
     */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Posts a marker task and waits up to ten seconds for it to run. The tests rely on earlier
     * posted work having run once the marker has.
     */
    private static void drainBackground() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        BackgroundHandler.post(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
