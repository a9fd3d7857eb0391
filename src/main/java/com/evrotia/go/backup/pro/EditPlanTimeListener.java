/*
 * Stores the hour (0 to 23, as TimePicker reports it) and the minute chosen in the time dialog on
 * EditPlanActivity, then refreshes the time text.
 */
package com.evrotia.go.backup.pro;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Used by EditPlanActivity.
 */
class EditPlanTimeListener implements TimePickerDialog.OnTimeSetListener {

    final EditPlanActivity activity;

    EditPlanTimeListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.hour = hourOfDay;
        activity.minute = minute;

        activity.updateTimeText();
    }
}
