/*
 * On the dialog's click, removes the edited plan from the scheduler when it has an id, then closes
 * the editor.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

/**
 * Used by EditPlanActivity.
 */
class EditPlanDiscardListener implements DialogInterface.OnClickListener {

    final EditPlanActivity activity;

    EditPlanDiscardListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Discard schedule
        if (activity.plan.id != -1) {
            // An id of -1 marks a plan with nothing in the scheduler to remove.
            activity.planScheduler.removePlan(activity.plan.id);
        }
        activity.finish();
    }
}
