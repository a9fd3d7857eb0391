/*
 * Base class for foreground services that run one long task and show its progress as a
 * notification. onCreate puts the service in the foreground. A caller then invokes start, which
 * records the listener, takes a wake lock through prepare and calls the subclass's startTask. The
 * running engine reports back through the ProgressCallback methods. onEntryUpdate refreshes the
 * notification and forwards the progress to the listener. onEntryDone either ends the work through
 * finishTask or, when shouldHandle allows it, starts the next task. finishTask releases the wake
 * lock, tells the listener and drops the activity.
 */
package com.evrotia.go.backup.pro.model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.NopActivity;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.schedules.WakeLocks;

public abstract class ForegroundWorkerService extends Service implements ProgressCallback {

    private Activity activity;
    private ProgressCallback listener;
    private int progress;
    private String lastMessage;
    private NotificationManager notificationManager = null;
    /**
     * Returned from every onBind, so all bound clients share this binder.
     */
    private IBinder binder = new ServiceBinder(this);

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startRootShellReader();
        // Shows the notification at 0% at once, so the service runs in the foreground before any
        // task is started.
        startForeground(getNotificationId(), buildNotification(0, null));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRootShellReader();
        stopForeground(true);
    }

    /**
     * Exceptions from getApplication or the cast are only printed, which leaves rootShell null and
     * skips starting the reader.
     */
    private void startRootShellReader() {
        RootShell rootShell = null;
        try {
            rootShell = ((GoBackupApplication) getApplication()).getRootShell();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootShell != null && rootShell.isRootAvailable() && !rootShell.isReaderRunning()) {
            rootShell.startReader();
        }
    }

    private void stopRootShellReader() {
        RootShell rootShell = null;
        try {
            rootShell = ((GoBackupApplication) getApplication()).getRootShell();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootShell != null && rootShell.isReaderRunning()) {
            rootShell.stopReader();
        }
    }

    /**
     * Prefers the activity passed to start and falls back to the service itself. finishTask
     * clears the activity.
     */
    public Context getContext() {
        if (this.activity != null) {
            return this.activity;
        } else {
            return this;
        }
    }

    public abstract int getNotificationId();

    public abstract String getStatusText();

    public abstract void pauseTask();

    public abstract boolean isTaskRunning();

    public abstract void resumeTask();

    public abstract void cancelTask();

    protected abstract void startTask(Object data, Object options);

    protected void updateProgress(int progress, String msg) {
        // Negative progress is ignored, and so is any call made before onCreate sets the manager.
        if (progress < 0 || notificationManager == null) {
            return;
        }
        notificationManager.notify(getNotificationId(), buildNotification(progress, msg));
    }

    private Notification buildNotification(int progress, String msg) {
        // From Ice Cream Sandwich up the Notification.Builder path is used. Older versions get a
        // RemoteViews layout.
        if (AppUtils.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return buildCompatNotification(progress, msg);
        } else {
            return buildLegacyNotification(progress, msg);
        }
    }

    private Notification buildLegacyNotification(int progress, String msg) {
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.layout_backup_restore_progress_notification);
        // A progress of 0 or less shows an indeterminate bar. For example, progress 40 with
        // message "Saving" shows 40% followed by a separator and "Saving".
        contentView.setProgressBar(R.id.progress_bar, 100, progress, progress <= 0);
        contentView.setTextViewText(R.id.progress,
                String.valueOf(progress) + "%\uff0c" + msg);
        notification.contentView = contentView;
        Intent notificationIntent = new Intent(this, NopActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;
        // Ongoing and marked as a foreground service, so the user cannot swipe it away. Vibration
        // is cleared on every rebuild.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
        notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        notification.vibrate = null;
        return notification;
    }

    private Notification buildCompatNotification(int progress, String msg) {
        Intent notificationIntent = new Intent(this, NopActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(String.valueOf(progress) + "%\uff0c"
                        + msg).setProgress(100, progress, progress <= 0)
                .setContentIntent(contentIntent).setOngoing(true).getNotification();
    }

    @Override
    public void onUpdate(Object data, Object message) {
    }

    @Override
    public void onEntryUpdate(Object progress, Object message, Object arg2, Object arg3) {
        // The cast assumes the engine passes an Integer; a null value would throw when unboxed.
        int percent = (Integer) progress;
        String msg = getStatusText();
        // Reposts only on a change. Two updates of 40% with the same status text cause one notify
        // call, but the listener still gets both.
        if (this.progress != percent || !TextUtils.equals(this.lastMessage, msg)) {
            updateProgress(percent, msg);
            lastMessage = msg;
            this.progress = percent;
        }
        if (this.listener != null) {
            // The listener gets the status text from getStatusText, not the message argument, and
            // always null for the last two arguments.
            this.listener.onEntryUpdate(progress, msg, null, null);
        }
    }

    @Override
    public void onEntryDone(boolean succeeded, Object data, Object result) {
        // With the default shouldHandle the task finishes. An override returning true restarts the
        // work, and the result becomes the next task's options.
        if (!shouldHandle(data, succeeded)) {
            finishTask(succeeded, data, result);
        } else {
            startTask(data, result);
        }
    }

    public void start(Context context, Object data, Object options, ProgressCallback listener) {
        // Only an Activity is kept; any other context leaves getContext returning the service.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.listener = listener;
        // prepare has to come before startTask so the wake lock is held and the listener has been
        // notified when the engine starts.
        prepare();
        startTask(data, options);
    }

    protected void prepare() {
        WakeLocks.acquireWakeLock(this);
        if (this.listener != null) {
            this.listener.onUpdate(null, null);
        }
        updateProgress(0, getString(R.string.msg_preparing));
    }

    protected void finishTask(boolean succeeded, Object data, Object result) {
        // Pairs with the acquire in prepare, so every start should end in exactly one finishTask.
        WakeLocks.releaseWakeLock();
        if (this.listener != null) {
            this.listener.onEntryDone(succeeded, data, result);
        }
        // Cleared so getContext falls back to the service and the finished work holds no reference
        // to the activity.
        this.activity = null;
    }

    protected boolean shouldHandle(Object data, boolean succeeded) {
        return false;
    }
}
