/*
 * Dialog button handler that opens the plan editor for the plan given at construction, under the
 * extra key intent.extra.plan_raw_data. For putExtra to accept it, BackupPlan must be Serializable
 * or Parcelable.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;
import android.content.Intent;

import com.evrotia.go.backup.pro.schedules.BackupPlan;

class ScheduledPlanEditClickListener implements DialogInterface.OnClickListener {
	
	final ScheduledPlanListActivity activity;
	final BackupPlan plan;
	
	ScheduledPlanEditClickListener(ScheduledPlanListActivity activity, BackupPlan plan) {
		this.activity = activity;
		this.plan = plan;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(activity, EditPlanActivity.class);
		intent.putExtra("intent.extra.plan_raw_data", plan);
		activity.startActivity(intent);
	}

}
