/*
 * On click, opens the activity's managed dialog with id 4098; the dialog itself is created by
 * EditPlanActivity.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by EditPlanActivity.
 */
class EditPlanOpenTimePickerListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanOpenTimePickerListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(4098);
    }
}
