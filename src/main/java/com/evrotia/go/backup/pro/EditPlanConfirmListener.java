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
        activity.plan = activity.normalizePlan(activity.plan);
        if (activity.scheduler.isConflict(activity.plan)) {
            // On a conflict the activity stays open.
            activity.showConflictDialog();
        } else {
            long triggerTime = activity.computeTime(activity.plan);
            // An alarm is scheduled only for repeating plans.
            if (activity.plan.repeat) {
                EditPlanActivity.scheduleAlarm(activity, triggerTime);
            }
            activity.finish();
        }
    }
}
