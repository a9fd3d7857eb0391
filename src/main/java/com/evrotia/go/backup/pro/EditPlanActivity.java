/*
 * Form for creating or editing a scheduled backup plan. initPlan takes a plan from the intent
 * extra or falls back to the current time; the pickers, spinners and calendar fields then hold the
 * choice until buildPlan turns it into a BackupPlan and saveAndSchedule hands it to
 * ScheduleManager. initViews must run before initPlan, because loading a plan writes into the
 * views it looks up. The ScheduleManager opened in initPlan is closed in onDestroy.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.schedules.BackupPlan;
import com.evrotia.go.backup.pro.schedules.BackupPlan.BackupType;
import com.evrotia.go.backup.pro.schedules.BackupPlan.RepeatType;
import com.evrotia.go.backup.pro.schedules.ScheduleManager;

import java.util.Calendar;
import java.util.Date;

public class EditPlanActivity extends BaseActivity {
    private Spinner contentSpinner;
    private Spinner repeatSpinner;
    private Spinner remindSpinner;
    private Button dateButton;
    private Button timeButton;
    private Button cancelButton;
    private Button deleteButton;
    private Button saveButton;

    /**
     * Null when creating a new plan; when editing, the plan read from the intent.
     */
    BackupPlan plan;

    ScheduleManager planScheduler;

    /**
     * Package-private so other classes in the package can read and change the picked values; month
     * is 0-based, weekday is Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday), and dayOfMonth
     * and dayOfMonthValue are both set from the same calendar field in this class.
     */
    int year;
    int month;
    int dayOfMonth;
    int hour;
    int minute;
    int weekday;
    int dayOfMonthValue;


    private DatePickerDialog.OnDateSetListener dateSetListener = new EditPlanDateListener(this);

    private TimePickerDialog.OnTimeSetListener timeSetListener = new EditPlanTimeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initPlan();
    }

    private void initPlan() {
        planScheduler = ScheduleManager.getInstance(this);
        // The local variable shadows the field, which is assigned only at the end, after the views
        // are filled.
        BackupPlan plan = null;
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            plan = (BackupPlan) intent.getParcelableExtra("intent.extra.plan_raw_data");
            loadPlan(plan);
        } else {
            setDefaultValues();
        }
        this.plan = plan;
        if(deleteButton != null) {
            // The delete button shows only for a plan whose id is not -1; a null plan or one with
            // id -1 hides it.
            if(this.plan != null && this.plan.id != -1) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.layout_edit_plan);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        contentSpinner = (Spinner) findViewById(R.id.backup_content);
        if(contentSpinner != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.schduled_backup_content, R.layout.layout_simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
            contentSpinner.setAdapter(adapter);
        }

        // Gets no adapter here; refreshRepeatModes fills it once the weekday and day of month are
        // known.
        repeatSpinner = (Spinner) findViewById(R.id.repeat_mode);

        remindSpinner = (Spinner) findViewById(R.id.advance_remind);
        if(remindSpinner != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.advance_remind_time, R.layout.layout_simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
            remindSpinner.setAdapter(adapter);
        }

        dateButton = (Button) findViewById(R.id.date_picker);
        if(dateButton != null) {
            dateButton.setOnClickListener(new EditPlanOpenDatePickerListener(this));
        }

        timeButton = (Button) findViewById(R.id.time_picker);
        if(timeButton != null) {
            timeButton.setOnClickListener(new EditPlanOpenTimePickerListener(this));
        }

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        if(cancelButton != null) {
            cancelButton.setOnClickListener(new EditPlanFinishListener(this));
        }
        deleteButton = (Button) findViewById(R.id.delete_btn);
        if(deleteButton != null) {
            deleteButton.setOnClickListener(new EditPlanDeleteListener(this));
        }
        saveButton = (Button) findViewById(R.id.save_btn);
        if(saveButton != null) {
            saveButton.setOnClickListener(new EditPlanConfirmListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(planScheduler != null) {
            planScheduler.close();
        }
    }

    /**
     * Under the activity's managed-dialog mechanism each dialog is created once per id and then
     * reused, so the values passed here are only the first ones; onPrepareDialog pushes the
     * current fields each time the dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
            // 4097 builds the date picker and 4098 a 24-hour time picker; other ids give null.
            case 4097:
                d = new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth);
                break;
            case 4098:
                d = new TimePickerDialog(this, timeSetListener, hour, minute, true);
                break;
            default:
                break;
        }
        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        switch (id) {
            case 4097:
                ((DatePickerDialog)d).updateDate(year, month, dayOfMonth);
                break;
            case 4098:
                ((TimePickerDialog)d).updateTime(hour, minute);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the repeat choices so the weekly and monthly entries name the chosen day; entries
     * from the WEEKLY ordinal to the MONTHLY ordinal are format strings filled with the weekday
     * name and the day of month, so the array must follow RepeatType order.
     */
    final void refreshRepeatModes() {
        if(repeatSpinner != null) {
            String[] items = getResources().getStringArray(R.array.repeat_modes_details);
            String[] weekdays = getResources().getStringArray(R.array.week);
            // DAY_OF_WEEK runs from 1 to 7, so % 7 maps Saturday (7) to index 0 and Sunday (1) to
            // index 1, and the week array must be laid out to match.
            String weekday = weekdays[this.weekday % 7];
            for(int i = RepeatType.WEEKLY.ordinal(); i <= RepeatType.MONTHLY.ordinal(); i++) {
                items[i] = String.format(items[i], weekday, dayOfMonthValue);
            }
            // Setting a new adapter resets the selection, so the old position is saved and put
            // back; position 0 needs no call.
            int selected = repeatSpinner.getSelectedItemPosition();
            ArrayAdapter<String> repeatModeAdapter = new ArrayAdapter<String>(
                    this, R.layout.layout_simple_spinner_item, items);
            repeatModeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
            repeatSpinner.setAdapter(repeatModeAdapter);
            if(selected > 0) {
                repeatSpinner.setSelection(selected);
            }
        }
    }

    private void setDefaultValues() {
        setCalendarNow();
        if(contentSpinner != null) {
            contentSpinner.setSelection(0);
        }
        if(repeatSpinner != null) {
            refreshRepeatModes();
            repeatSpinner.setSelection(0);
        }
        if(remindSpinner != null) {
            remindSpinner.setSelection(0);
        }
        updateDateText();
        updateTimeText();
    }

    /**
     * Order matters: the calendar fields are set first, since the date text and the repeat entries
     * are built from them, and the repeat entries are rebuilt before the repeat selection is
     * applied.
     */
    private void loadPlan(BackupPlan plan) {
        if(plan != null) {
            setCalendarFromPlan(plan);
            updateDateText();
            updateTimeText();
            selectBackupType(plan);
            refreshRepeatModes();
            selectRepeatType(plan);
            selectRemindTime(plan);
        }

    }

    private void setCalendarFromPlan(BackupPlan plan) {
        if(plan != null) {
            Calendar c = Calendar.getInstance();
            // The fields come from ScheduleManager.computeNextTime(plan), the same value buildPlan
            // uses to move a past start time forward.
            c.setTimeInMillis(ScheduleManager.computeNextTime(plan));
            year = c.get(Calendar.YEAR);
            //month is 0-based
            month = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            //day of week from 1 - 7
            weekday = c.get(Calendar.DAY_OF_WEEK);
            //day of month
            dayOfMonthValue = c.get(Calendar.DAY_OF_MONTH);
        }
    }

    private void setCalendarNow() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        year = c.get(Calendar.YEAR);
        //month is 0-based
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        //day of week from 1 - 7
        weekday = c.get(Calendar.DAY_OF_WEEK);
        //day of month
        dayOfMonthValue = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Seconds and milliseconds are zeroed so the start time falls on a whole minute; picking 9:30
     * gives 9:30:00.000 on the chosen day.
     */
    private Date buildSelectedDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    final void updateDateText() {
        if(dateButton != null) {
            // month is stored 0-based, so 1 is added for display: a Calendar month of 0 shows as
            // 1.
            String today = getString(R.string.scheduled_plan_date_format, Integer.toString(year),
                    Integer.toString(month + 1), Integer.toString(dayOfMonth),
                    getResources().getStringArray(R.array.week_short)[weekday % 7]);
            dateButton.setText(today);
        }
    }

    final void updateTimeText() {
        if(timeButton != null) {
            String backupTime = getString(R.string.scheduled_plan_time_format,
                    Integer.toString(hour), AppUtils.formatMinute(minute));
            timeButton.setText(backupTime);
        }
    }

    /**
     * The spinner position is the enum ordinal, so the content entries must be listed in
     * BackupType order; the same holds for the repeat spinner and RepeatType below.
     */
    private void selectBackupType(BackupPlan plan) {
        if(plan != null && contentSpinner != null) {
            int typeIndex = plan.backupType.ordinal();
            contentSpinner.setSelection(typeIndex);
        }
    }

    private void selectRepeatType(BackupPlan plan) {
        if(plan != null && repeatSpinner != null) {
            int repeatModeIndex = plan.repeatType.ordinal();
            repeatSpinner.setSelection(repeatModeIndex);
        }
    }

    private void selectRemindTime(BackupPlan plan) {
        if(plan != null) {
            // reminderMinutes is in milliseconds. For example, 600000 ms becomes 10 minutes. If
            // no entry in the minutes array matches, the index stays -1.
            int remindTimeMinutes = plan.reminderMinutes / 60 / 1000;
            int[] advanceRemindMinutes = getResources().getIntArray(R.array.advance_reminder_minutes);
            int remindTimeIndex = -1;
            for(int i = 0; i < advanceRemindMinutes.length; i++) {
                if(remindTimeMinutes == advanceRemindMinutes[i]) {
                    remindTimeIndex = i;
                    break;
                }
            }
            if(remindSpinner != null) {
                remindSpinner.setSelection(remindTimeIndex);
            }
        }
    }

    /**
     * Only the OK button has a listener; Cancel passes null and just closes the dialog.
     */
    final void confirmDelete() {
        new AlertDialog.Builder(this).setTitle(R.string.attention)
        .setMessage(R.string.msg_delete_plan)
        .setPositiveButton(R.string.ok, new EditPlanDiscardListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Returns -1 for a null plan without touching the scheduler; otherwise returns whatever
     * savePlanAndSchedule returns.
     */
    final long saveAndSchedule(BackupPlan plan) {
        if(plan == null) {
            return -1;
        } else {
            return planScheduler.savePlanAndSchedule(plan);
        }
    }

    /**
     * Fills the given plan, or a new one when null, from the current selections, using each
     * spinner position as an index into the enum values or the reminder-minutes array.
     */
    final BackupPlan buildPlan(BackupPlan plan) {
        if(plan == null) {
            plan = new BackupPlan();
        }
        int contentTypeIndex = contentSpinner.getSelectedItemPosition();
        plan.backupType = BackupType.values()[contentTypeIndex];
        plan.hour = hour;
        plan.minutes = minute;
        int repeatTypeIndex = repeatSpinner.getSelectedItemPosition();
        plan.repeatType = RepeatType.values()[repeatTypeIndex];
        plan.enabled = true;
        int[] advanceRemindMinutes = getResources().getIntArray(R.array.advance_reminder_minutes);
        int remindIndex = remindSpinner.getSelectedItemPosition();
        // Minutes become milliseconds, the unit selectRemindTime divides back; 5 minutes gives 5 ×
        // 60 × 1000 = 300000.
        plan.reminderMinutes = advanceRemindMinutes[remindIndex] * 60 * 1000;
        plan.startTime = buildSelectedDate().getTime();
        // Only recurring plans store the weekday (after % 7, 0 for Saturday up to 6 for Friday)
        // and the day of month, and only they have a past start moved forward; a one-off plan
        // keeps the picked start time even when it has passed.
        if(plan.repeatType != RepeatType.ONE_OFF) {
            plan.dayOfWeek = weekday % 7;
            plan.dayOfMonth = dayOfMonthValue;
            if(plan.startTime <= System.currentTimeMillis()) {
                plan.startTime = ScheduleManager.computeNextTime(plan);
            }
        }
        return plan;
    }

    final void showTimeConflict() {
        Toast.makeText(EditPlanActivity.this, R.string.msg_plan_time_conflict,
                Toast.LENGTH_LONG).show();
    }

    /**
     * diff is passed to ScheduleManager.formatRemainingTime and the resulting text is shown as a
     * long toast.
     */
    final void showTimeMessage(long diff) {
        String timeTip = ScheduleManager.formatRemainingTime(this, diff);
        Toast.makeText(EditPlanActivity.this, timeTip, Toast.LENGTH_LONG).show();
    }

}
