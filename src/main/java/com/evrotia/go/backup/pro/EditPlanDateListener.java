/*
 * Stores the date chosen in the picker on EditPlanActivity, derives its weekday and day of month
 * through a Calendar, then refreshes the date text and the repeat modes.
 */
package com.evrotia.go.backup.pro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Used by EditPlanActivity.
 */
class EditPlanDateListener implements DatePickerDialog.OnDateSetListener {

    final EditPlanActivity activity;

    EditPlanDateListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        activity.year = year;
        activity.month = month;
        activity.dayOfMonth = day;
        // Obtain the week day and the month day
        final Calendar calendar = Calendar.getInstance();
        // month is zero-based as DatePicker reports it, which matches Calendar; the current time
        // of day stays set but does not affect the weekday.
        calendar.set(activity.year, activity.month, activity.dayOfMonth);
        activity.weekday = calendar.get(Calendar.DAY_OF_WEEK);
        activity.dayOfMonthValue = calendar.get(Calendar.DAY_OF_MONTH);

        activity.updateDateText();
        activity.refreshRepeatModes();
    }
}
