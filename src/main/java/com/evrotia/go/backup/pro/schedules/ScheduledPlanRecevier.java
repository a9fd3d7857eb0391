/*
 * Receives the two alarm broadcasts set by ScheduleManager, each carrying a BackupPlan extra, and
 * ignores any broadcast without a plan. The advance-notice action posts a notification keyed by
 * the plan id. The scheduled-backup action passes the plan to ScheduleManager2's schedule method.
 * A wake lock is acquired before either branch and released after it.
 */
package com.evrotia.go.backup.pro.schedules;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.RemoteViews;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.ScheduledPlanListActivity;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

public class ScheduledPlanRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BackupPlan plan = intent.getParcelableExtra("intent.extra.plan_raw_data");
		if (plan != null) {
			// The lock is acquired and released within this call, so it covers only the work done
			// synchronously in onReceive.
			WakeLocks.acquireWakeLock(context);
			
			if ("com.evrotia.go.backup.intent.action.advance_notice".equals(action)) {
				notifyAdvanceNotice(context, plan);
			} else if ("com.evrotia.go.backup.intent.action.schduled_backup".equals(action)) {
				ScheduleManager2.getInstance().schedule(context, plan);
			}

			WakeLocks.releaseWakeLock();
		}
	}

	private void notifyAdvanceNotice(Context context, BackupPlan plan) {
		if (context == null || plan == null) {
			return ;
		}
		NotificationManager nm = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using plan.id as the notification id means a newer notice for the same plan replaces the
		// older one.
		nm.notify(plan.id, buildNotification(context, plan));
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private Notification buildNotification(Context context, BackupPlan plan) {
		Notification notification = null;
		Resources resources = context.getResources();
		
		// Titles are indexed by backupType ordinal, so this array needs one entry per BackupType,
		// in enum order.
		String[] titles = resources.getStringArray(R.array.schduled_backup_content);
		
		String formattedMinute = AppUtils.formatMinutes(plan.minutes);
		String content = context.getString(R.string.scheduled_plan_time_format, 
				plan.hour, formattedMinute);
		
		Intent i = new Intent(context, ScheduledPlanListActivity.class);
		// Request code 0 with no flags means every notice shares one PendingIntent, which opens
		// the plan list.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
		if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(R.drawable.notification_icon)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setAutoCancel(true)
					.setContentTitle(titles[plan.backupType.ordinal()])
					.setContentText(content)
					.setContentIntent(contentIntent);
			
			// getNotification is used because build was added at a later API level than the
			// Honeycomb minimum checked above.
			notification = builder.getNotification();
		} else {
			notification = new Notification();
			notification.icon = R.drawable.notification_icon;
			
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), 
					R.layout.layout_backup_restore_result_notification);
			remoteView.setTextViewText(R.id.title, titles[plan.backupType.ordinal()]);
			remoteView.setTextViewText(R.id.result, content);
			
			notification.contentView = remoteView;
			notification.contentIntent = contentIntent;
			// Auto-cancel clears the notice when it is tapped. Vibration is switched off on this
			// path, whereas the Builder path asks for DEFAULT_VIBRATE.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
			notification.vibrate = null;
		}
				
		return notification;
	}

}
