/*
 * A click handler that only forwards the tap to the plan screen's delete confirmation. Nothing is
 * deleted here.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by EditPlanActivity.
 */
class EditPlanDeleteListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanDeleteListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the activity to confirm deleting the plan.
     */
    @Override
    public void onClick(View v) {
        activity.confirmDelete();
    }
}
