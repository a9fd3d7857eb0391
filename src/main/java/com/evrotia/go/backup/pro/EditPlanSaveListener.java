package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by EditPlanActivity.
 */
class EditPlanSaveListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanSaveListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands saving over to the activity.
     */
    @Override
    public void onClick(View v) {
        activity.savePlan();
    }
}
