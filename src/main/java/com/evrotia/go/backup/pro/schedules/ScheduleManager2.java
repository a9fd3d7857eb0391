/*
 * Serializes scheduled backup plans: schedule starts one plan at a time and queues the rest, and a
 * PlanRunnable posted to BackgroundHandler calls performBackup, which checks the SD card path,
 * probes root, and either binds BackupService or reuses the bound worker service to start the
 * task. Completion flows back through BackupTaskListener into finishPlan, which reschedules or
 * disables the plan, then starts the next queued plan or marks the manager idle, unbinds the
 * service and releases the wake lock. The synchronized schedule and finishPlan share the idle flag
 * and the pending queue, and the wake lock is held from the first started plan until the queue
 * drains.
 */
package com.evrotia.go.backup.pro.schedules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.MainActivity;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.RecordsListActivity;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.AppBackupEntry.AppBackupType;
import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.BackupService;
import com.evrotia.go.backup.pro.model.ForegroundWorkerService;
import com.evrotia.go.backup.pro.model.RootShell;

import java.util.ArrayList;
import java.util.List;

public class ScheduleManager2 {
    /**
     * Lazily created singleton; creation is guarded by the synchronized getInstance.
     */
    private static ScheduleManager2 instance = null;
    /**
     * First-in, first-out queue of plans waiting while one runs; it is a raw List, so runNextPlan
     * casts each plan back on removal.
     */
    private List pendingPlans = new ArrayList();
    /**
     * True only while no plan is running; schedule clears it and finishPlan sets it again once the
     * queue is empty.
     */
    private boolean idle = true;

    /**
     * Package-visible so BackupServiceConnection can set it on bind and BackupTaskListener can
     * reach the application through it; it is null until bound and again after unbinding.
     */
    ForegroundWorkerService workerService;
    /**
     * Kept so unbindBackupService releases the same connection object that was passed to
     * bindService.
     */
    private ServiceConnection connection;

    private ScheduleManager2() {

    }

    public static synchronized ScheduleManager2 getInstance() {
        if (instance == null) {
            instance = new ScheduleManager2();
        }
        return instance;
    }

    /**
     * Runs the backup plan, or queues it while another plan is running.
     * 
     * @param context The context for the backup plan.
     * @param plan The plan to be run.
     */
    public synchronized void schedule(Context context, BackupPlan plan) {
        // Null input is ignored without touching the idle flag or the wake lock.
        if (context == null || plan == null) {
            return;
        }

        if (idle) {
            // Cleared before the plan is posted so plans scheduled meanwhile are queued instead
            // of started.
            idle = false;
            WakeLocks.acquireWakeLock(context);
            runInBackground(context, plan);
        } else {
            // Queued plans run in arrival order, one each time finishPlan sees the current plan
            // done.
            pendingPlans.add(plan);
        }
    }

    /**
     * Run the backup plan in a background thread.
     */
    private void runInBackground(Context context, BackupPlan plan) {
        BackgroundHandler.post(new PlanRunnable(this, context, plan));
    }

    /**
     * Runs the backup plan.
     */
    final void performBackup(Context appContext, BackupPlan plan) {
        if (appContext == null || plan == null) {
            return;
        }

        // Switched to the application context so the cast to GoBackupApplication below applies to
        // the application object.
        appContext = appContext.getApplicationContext();
        // Check the availability of the sdcard
        String sdPath = AppUtils.getSdCardPath();
        if (TextUtils.isEmpty(sdPath)) {
            // With no SD card path the plan still goes through finishPlan, so the queue advances
            // and a repeating plan is rescheduled.
            showFailureNotification(appContext, plan);
            finishPlan(appContext, plan);
        } else {
            // Root stays false when there is no shell, ensureRoot fails or any exception is
            // thrown; the backup then covers the APK only, while with root it covers APK and data.
            boolean rootAvailable = false;
            try {
                RootShell rootShell =
                        ((GoBackupApplication) appContext)
                                .getRootShell();
                if (rootShell != null && rootShell.ensureRoot(appContext)) {
                    rootAvailable = rootShell.isRootAvailable();
                }
            } catch (Exception e) {
                Log.d("GoBackup", "exception occurred!");
                e.printStackTrace();
            }

            AppBackupOptions backupOptions = new AppBackupOptions();
            backupOptions.useRoot = rootAvailable;
            backupOptions.backupType =
                    (backupOptions.useRoot ? AppBackupType.APK_DATA : AppBackupType.APK);

            // Run the backup in the worker service.
            if (workerService==null){
                // Binding is asynchronous: BackupServiceConnection stores the service and calls
                // runWithWorkerService once connected, while an already bound service is reused
                // directly.
                connection=new BackupServiceConnection(this, appContext, plan, backupOptions);
                Intent intent=new Intent(appContext, BackupService.class);
                appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }else{
                runWithWorkerService(appContext, plan, backupOptions);
            }
        }
    }

    final void  runWithWorkerService(Context appContext, BackupPlan plan, AppBackupOptions backupOptions) {
        // When createTask returns null the plan ends at once, so the queue still advances.
        BackupableRecord record = BackupManager.getInstance().createTask(appContext, plan.backupType);
        if (record==null){
            finishPlan(appContext, plan);
        }else{
            // The record's backup path is copied into the options and every entry is selected
            // before starting; BackupTaskListener later reads the same path to register the
            // finished backup.
            backupOptions.backupPath = record.getBackupPath();
            record.setAllSelected(true);
            if (workerService!=null){
                workerService.start(appContext, record, backupOptions, new BackupTaskListener(this, plan, record));
            }
        }
    }

    /**
     * Unbinding failures are printed and ignored; workerService is cleared so the next run binds
     * the service again.
     */
    private void unbindBackupService(Context appContext) {
        if (appContext != null) {
            try {
                appContext.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            workerService = null;
        }
    }

    /**
     * Finishes the plan.
     */
    final synchronized void finishPlan(Context context, BackupPlan plan) {
        // ONE_OFF plans are disabled after they run, and any other repeat type gets its next run
        // scheduled; a null plan skips both.
        ScheduleManager manager = ScheduleManager.getInstance(context);
        if (plan != null && plan.repeatType == BackupPlan.RepeatType.ONE_OFF) {
            manager.setPlanEnabled(plan, false);
        } else if (plan != null) {
            manager.scheduleNext(plan);
        }

        // A queued plan starts while the wake lock and the bound service are kept; only an empty
        // queue ends the run.
        if (hasPendingPlans()) {
            runNextPlan(context);
        } else {
            idle = true;
            unbindBackupService(context);
            WakeLocks.releaseWakeLock();
        }
    }

    /**
     * Check whether any backup plan is not run yet.
     */
    private boolean hasPendingPlans() {
        return (pendingPlans != null && pendingPlans.size() > 0);
    }

    /**
     * Run the next backup plan.
     */
    private void runNextPlan(Context context) {
        runInBackground(context, (BackupPlan) pendingPlans.remove(0));
    }

    private void showFailureNotification(Context appContext, BackupPlan plan) {
        if (appContext == null || plan == null) {
            return;
        }

        // The title comes from a string array indexed by the backup type's ordinal, so the array
        // order must follow the enum order.
        String planName = appContext.getResources().getStringArray(R.array.schduled_backup_content)[plan.backupType.ordinal()];
        String msgContent = appContext.getString(R.string.sd_card_unavailable);
        NotificationManager nm =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(appContext, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(appContext, 0, i, 0);

        // The id is the current time cast to int, so separate notifications usually get distinct
        // ids and do not replace each other.
        nm.notify((int) System.currentTimeMillis(),
                buildNotification(appContext, planName, msgContent, pendingIntent));
    }

    final void showSuccessNotification(Context appContext, BackupPlan plan) {
        if (appContext == null || plan == null) {
            return;
        }

        String planName = appContext.getResources().getStringArray(R.array.schduled_backup_content)[plan.backupType.ordinal()];
        String msgContent = appContext.getString(R.string.msg_backup_finished);
        NotificationManager nm =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the success notification opens RecordsListActivity, while the failure
        // notification opens MainActivity.
        Intent i = new Intent(appContext, RecordsListActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(appContext, 0, i, 0);

        nm.notify((int) System.currentTimeMillis(),
                buildNotification(appContext, planName, msgContent, pendingIntent));
    }

    private Notification buildNotification(Context context, String title, String message, PendingIntent pendingIntent) {
        Notification notification;
        // From Honeycomb on the Notification.Builder is used; older versions fill a Notification
        // by hand with a custom RemoteViews layout.
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            notification =
                    new Notification.Builder(context)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(title).setContentText(message)
                            .setContentIntent(pendingIntent).setAutoCancel(true)
                            .getNotification();
        } else {
            notification = new Notification();
            notification.icon = R.drawable.icon;

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_backup_restore_result_notification);

            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.result, message);

            notification.contentView = contentView;
            notification.contentIntent = pendingIntent;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Vibration is removed from the defaults and from the explicit pattern, so the result
            // notification does not vibrate.
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            notification.vibrate = null;
        }
        return notification;
    }
}
