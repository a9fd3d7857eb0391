/*
 * Handles the upgrade-push alarm action. When UpgradePushScheduler reports the extension absent,
 * it posts a notification that opens PromotionActivity and schedules the next push. On any other
 * action, or when the extension is present, nothing happens and no further push is scheduled from
 * here.
 */
package com.evrotia.go.backup.pro.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.evrotia.go.backup.pro.PromotionActivity;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

public class UpgradePushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.evrotia.go.backup.intent.action.upgrade_push".equals(action)) {
			// Rescheduling happens only inside this branch, so once the check fails, the chain of
			// pushes from this receiver stops.
			if (UpgradePushScheduler.isExtensionAbsent(context)) {
				showNotification(context);
				UpgradePushScheduler scheduler = UpgradePushScheduler.getInstance(context);
				scheduler.scheduleUpgradePush();
			}
		}
	}

	private void showNotification(Context context) {
		if(context != null) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id means a new push replaces an earlier promotion notification rather than
			// adding a second one.
			nm.notify(61441, buildNotification(context));
		}
	}
	
	private Notification buildNotification(Context context) {
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, PromotionActivity.class), 0);
		Notification notification;

		// From Honeycomb up, the builder path plays the default sound and vibration and cancels
		// itself when tapped.
		if (AppUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.notification_icon)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
			.setAutoCancel(true)
			.setContentTitle(context.getString(R.string.promotion_notification_title))
			.setContentIntent(contentIntent)
			.getNotification();
		} else {
			// The older path reuses the result layout with only the title filled in, so the result
			// view is hidden.
			notification = new Notification();
			notification.icon = R.drawable.notification_icon;
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_backup_restore_result_notification);
			contentView.setTextViewText(R.id.title,  context.getString(R.string.promotion_notification_title));
			contentView.setViewVisibility(R.id.result, View.GONE);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Sound only on older versions: vibration is removed from the defaults and the pattern
			// is cleared.
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.vibrate = null;
		}
		return notification;
	}

}
