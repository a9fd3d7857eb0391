/*
 * On a tap in the plan list, rebuilds the tapped row's BackupPlan and opens the plan editor with
 * it, under the same extra key that the edit dialog handler uses.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.evrotia.go.backup.pro.schedules.BackupPlan;

class ScheduledPlanItemClickListener implements AdapterView.OnItemClickListener {
	
	final ScheduledPlanListActivity activity;
	
	ScheduledPlanItemClickListener(ScheduledPlanListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// getItem must return the cursor moved to this row, because BackupPlan reads its values
		// from the current row.
		Cursor cursor = (Cursor) activity.adapter.getItem(position);
		BackupPlan plan = new BackupPlan(cursor);
		Intent intent = new Intent(activity, EditPlanActivity.class);
		intent.putExtra("intent.extra.plan_raw_data", plan);
		activity.startActivity(intent);
		
	}

}
