/*
 * Runs backup and restore work as a bound Android service that passes progress to an optional
 * listener and to an ongoing notification. Binding starts the application's controller when it is
 * enabled and not yet started, and unbinding stops it if it is running. Engine callbacks arrive in
 * order through onStarted, onProgressChanged and onFinished. The restoring and backingUp flags
 * choose the notification text, and the task's id serves as both the notification id and the
 * foreground id. Finishing reports a result code to the command handler and leaves the foreground
 * state.
 */
package com.evrotia.go.backup.pro.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.NopActivity;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.util.DeviceInfo;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.backup.BackupTask;
import com.evrotia.go.backup.pro.model.restore.BackupEngine;
import com.evrotia.go.backup.pro.model.restore.ServiceCallback;

/**
 * 用于处理备份还原操作的服务
 * 
 */
public class BackupRestoreService extends Service implements ServiceCallback,
		ProgressListener {
	
	private ServiceCommandHandler serviceCommandHandler = null;
	private ServiceBinder binder = new ServiceBinder(this);

	private boolean restoring = false;
	private ProgressListener progressListener = null;
	private BackupEngine engine = null;

	private BackupRecord task;
	private BackupTask backupTask = null;
	private boolean backingUp = false;

	/**
	 * Last percentage shown in the notification, so the notification is re-posted only when the
	 * whole-number value changes; it starts at 0, which matches the 0% notification posted by
	 * onStarted.
	 */
	private int lastProgress;

	private NotificationManager notificationManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
    public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);	   
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		detachFromApplication();
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		attachToApplication();
		return binder;
	}

	/**
	 * Any exception while fetching the controller, such as the application not being a
	 * GoBackupApplication, is printed and treated as having no controller.
	 */
	private void attachToApplication() {
		BackupApplicationController controller = null;
		try {
			controller = ((GoBackupApplication) getApplication()).getApplicationController();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (controller != null && controller.isEnabled()) {
			if (!controller.isStarted()) {
				controller.start();
			}
		}
	}

	private void detachFromApplication() {
		BackupApplicationController controller = null;
		try {
			controller = ((GoBackupApplication) getApplication()).getApplicationController();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (controller != null && controller.isStarted()) {
			controller.stop();
		}
	}

	@Override
	public void onStarted(Object totalCount, Object arg1) {
		if (progressListener != null) {
			progressListener.onStarted(totalCount, arg1);
		}
		if (restoring) {
			showRestoringNotification(0);
			// Uses the same id as the notification just posted, so startForeground takes over that
			// notification instead of adding a second one; task must be set before a run starts.
			startForeground((int)task.getId(), createNotification(0, getString(R.string.notifycation_restoring)));
		} else if (backingUp) {
			showBackingUpNotification(0);
			startForeground((int)task.getId(), createNotification(0, getString(R.string.notifycation_backing_up)));
		}
	}

	@Override
	public void onProgressChanged(Object name, Object count, Object size,
			Object isSnapshot) {
		if (progressListener != null) {
			progressListener.onProgressChanged(name, count, size, isSnapshot);
		}
		// The first argument is read as an Integer percentage, and any other type throws here. For
		// example, five calls with 42 in a row update the notification only once.
		int temp = (Integer) name;
		if (temp != lastProgress) {
			if (restoring) {
				showRestoringNotification(temp);
			} else if (backingUp) {
				showBackingUpNotification(temp);
			}
			lastProgress = temp;
		}
	}

	@Override
	public void onFinished(boolean result, Object arg1, Object arg2) {
		if (serviceCommandHandler != null) {
			int action = 0;
			// The message is 0 on success and 1 on failure; the action stays 0 when neither flag
			// is set.
			int msg = (result) ? 0 : 1;
			if (restoring) {
				action = 4098;
			} else if (backingUp) {
				action = 4097;
			}
			serviceCommandHandler.notifyResult(action, msg, null, null);
		}
		// Passing true also removes the progress notification, because it shares the foreground
		// id.
		stopForeground(true);
		if (progressListener != null) {
			progressListener.onFinished(result, arg1, arg2);
		}
	}

	@Override
	public boolean handleRequest(int requestId, int requestType, Object data) {
		// Requests reach the engine only during a restore; otherwise they are reported as not
		// handled.
		if (restoring && engine != null) {
			return engine.processRequest(requestId, requestType, data);
		} else {
			return false;
		}
	}
	
	private Notification buildCompatNotification(int progress, String title) {
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_backup_restore_progress_notification);
		// At 0 the bar is indeterminate; at 37 it fills 37 of 100, and the text reads "37%，"
		// followed by the title.
		contentView.setProgressBar(R.id.progress_bar, 100, progress, progress > 0 ? false : true);
		contentView.setTextViewText(R.id.progress, String.valueOf(progress) + "%，" + title);
		notification.contentView = contentView;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, NopActivity.class), 0);
		notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT;
		notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		notification.vibrate = null;
		return notification;
	}
	
	private Notification buildNotification(int progress, String title) {
		android.app.Notification.Builder builder = new Notification.Builder(this)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(String.valueOf(progress) + "%，" + title)
			.setProgress(100, progress, progress > 0 ? false : true)
			.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, NopActivity.class), 0))
			.setOngoing(true);
			return builder.getNotification();
	}
	
	private Notification createNotification(int progress, String title) {
		// API level 14 and above uses Notification.Builder, while older devices get the hand-built
		// RemoteViews layout.
		return (DeviceInfo.getSdkVersion() >= 14) ? 
				buildNotification(progress, title) : buildCompatNotification(progress, title);
	}
	
	private void showRestoringNotification(int progress) {
		if (notificationManager != null) {
			notificationManager.notify((int)task.getId(), createNotification(progress, getString(R.string.notifycation_restoring)));
		}
	}

	private void showBackingUpNotification(int progress) {
		if (notificationManager != null) {
			notificationManager.notify((int)task.getId(), createNotification(progress, getString(R.string.notifycation_backing_up)));
		}
	}
}
