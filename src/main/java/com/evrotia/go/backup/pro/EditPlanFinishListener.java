/*
 * Closes EditPlanActivity on click without building, checking or saving the plan.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by EditPlanActivity.
 */
class EditPlanFinishListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanFinishListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
