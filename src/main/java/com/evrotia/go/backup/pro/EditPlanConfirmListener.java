package com.evrotia.go.backup.pro;

import android.view.View;

import com.evrotia.go.backup.pro.schedules.BackupPlan.RepeatType;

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
            long triggerTime = activity.computeNextTrigger(activity.plan);
            // The time left is shown only for repeating plans.
            if (activity.plan.repeatType != RepeatType.ONE_OFF) {
                activity.showTimeMessage(triggerTime);
            }
            activity.finish();
        }
    }
}
