package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by EditPlanActivity.
 */
class EditPlanConfirmListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanConfirmListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The plan is normalized first so the conflict check and the trigger time both use the
        // same plan.
        activity.plan = activity.buildPlan(activity.plan);
        if (activity.planScheduler.hasConflict(activity.plan)) {
            // On a conflict the activity stays open.
            activity.showTimeConflict();
        } else {
            long triggerTime = activity.saveAndSchedule(activity.plan);
            // The time left is shown for every plan; a one-off whose time has passed gets -1,
            // shown as expired.
            activity.showTimeMessage(triggerTime);
            activity.finish();
        }
    }
}
