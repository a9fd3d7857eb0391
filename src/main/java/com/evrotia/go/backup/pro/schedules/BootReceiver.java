/*
 * On each received broadcast, restores schedules through ScheduleUtil, then hands a BootTask
 * holding this receiver and context to TaskRunner.
 */
package com.evrotia.go.backup.pro.schedules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <br>类描述:开机后开启调度
 */
public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		ScheduleUtil.rescheduleAll(context);
		// The receiver itself is passed along with the context.
		TaskRunner.run(new BootTask(this,context));
	}
}
