/*
 * View click handler that opens the plan editor with an intent that carries no plan extra, unlike
 * the item and edit handlers, which pass the plan to edit.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.view.View;

class ScheduledPlanAddClickListener implements View.OnClickListener {
	
	final ScheduledPlanListActivity activity;
	
	ScheduledPlanAddClickListener(ScheduledPlanListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, EditPlanActivity.class);
		activity.startActivity(intent);
	}

}
