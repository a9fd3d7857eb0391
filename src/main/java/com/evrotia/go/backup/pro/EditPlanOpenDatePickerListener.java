/*
 * On click, opens the activity's managed dialog with id 4097; the dialog itself is created by
 * EditPlanActivity.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by EditPlanActivity.
 */
class EditPlanOpenDatePickerListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanOpenDatePickerListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(4097);
    }
}
