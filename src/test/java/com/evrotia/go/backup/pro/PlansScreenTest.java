/*
 * Drives the plan list and the plan editor. Helpers open the editor from the list's button and set
 * the repeat mode, date and time through the real picker dialogs, then save. The list is cycled
 * through stop and restart before saved changes are checked. Results are read back as BackupPlan
 * rows, as next run times, and as the number of alarms in the shadow AlarmManager.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.go.backup.pro.schedules.BackupPlan;
import com.evrotia.go.backup.pro.schedules.ScheduleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlansScreenTest {

	/** The schedule manager singleton outlives Robolectric's per-test application; start it afresh. */
	@Before
	public void freshScheduleManager() throws Exception {
		// The field is private, so it is opened with setAccessible before being nulled.
		java.lang.reflect.Field instance = ScheduleManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The editor as the list's "new plan" button opens it. */
	static EditPlanActivity newPlan(ScheduledPlanListActivity list) {
		list.findViewById(R.id.btn_new_plan).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(EditPlanActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EditPlanActivity.class, intent).setup().get();
	}

	/** Picks date, time and repeat mode as the user does, then saves. */
	static void fill(EditPlanActivity edit, int repeat, Calendar day, int hour, int minute) {
		((Spinner) edit.findViewById(R.id.repeat_mode)).setSelection(repeat);
		// A null day keeps the editor's default date. The repeat mode is always set before the
		// date.
		if (day != null) {
			edit.findViewById(R.id.date_picker).performClick();
			// Right after the click, the date picker is the newest dialog. updateDate followed by
			// the positive button applies the day as a user would.
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		edit.findViewById(R.id.time_picker).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Saving either finishes the editor or, on a conflict or a past time, shows a toast and
		// keeps it open.
		edit.findViewById(R.id.save_btn).performClick();
		idle();
	}

	static ActivityController<ScheduledPlanListActivity> reopen(ActivityController<ScheduledPlanListActivity> c) {
		// The full stop and restart cycle is what the tests rely on to see saved changes in the
		// list.
		c.pause().stop().restart().start().resume();
		idle();
		return c;
	}

	static int scheduledAlarms(Context context) {
		// Each enabled plan accounts for one pending alarm, as the disable and enable checks show.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
	}

	/** A daily and a weekly plan are added and listed with their next run; one is disabled and enabled, one edited and deleted. */
	@Test
	public void addListDisableAndDeletePlans() {
		ActivityController<ScheduledPlanListActivity> c = Robolectric.buildActivity(ScheduledPlanListActivity.class).setup();
		ScheduledPlanListActivity list = c.get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.prompt_frame).getVisibility());
		assertEquals(list.getString(R.string.msg_no_active_action), ((TextView) list.findViewById(R.id.next_plan_info)).getText().toString());

		EditPlanActivity daily = newPlan(list);
		// A new plan has nothing to delete, so its delete button is hidden.
		assertEquals(View.GONE, daily.findViewById(R.id.delete_btn).getVisibility());
		fill(daily, BackupPlan.RepeatType.DAILY.ordinal(), null, 3, 5);
		assertTrue(daily.isFinishing());

		// Weekly from a past Saturday: the repeat choice is made before the date, which must keep
		// it, and the next run is found from the weekday.
		Calendar saturday = Calendar.getInstance();
		// Steps back at least one day to the latest Saturday before today, so the chosen date is
		// in the past.
		saturday.add(Calendar.DAY_OF_YEAR, -1);
		while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
			saturday.add(Calendar.DAY_OF_YEAR, -1);
		}
		fill(newPlan(list), BackupPlan.RepeatType.WEEKLY.ordinal(), saturday, 22, 30);

		reopen(c);
		ListView plans = (ListView) list.findViewById(R.id.plan_list);
		assertEquals(2, plans.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.schedules_list_frame).getVisibility());
		assertTrue(((TextView) list.findViewById(R.id.next_plan_info)).getText().toString().startsWith(list.getString(R.string.msg_next_backup_time)));
		ScheduleManager manager = ScheduleManager.getInstance(list);
		// The list holds the daily plan at 0 and the weekly plan at 1.
		BackupPlan weekly = planAt(list, 1);
		assertEquals(BackupPlan.RepeatType.WEEKLY, weekly.repeatType);
		Calendar next = Calendar.getInstance();
		// The next run keeps the weekday and hour of the past Saturday, so it falls on a Saturday
		// at hour 22.
		next.setTimeInMillis(ScheduleManager.computeNextTime(weekly));
		assertEquals(Calendar.SATURDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(22, next.get(Calendar.HOUR_OF_DAY));
		int alarms = scheduledAlarms(list);

		// Disable the weekly plan with its check box, then enable it again.
		CheckBox box = (CheckBox) plans.getAdapter().getView(1, null, plans).findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		box.performClick();
		idle();
		reopen(c);
		assertFalse(planAt(list, 1).enabled);
		// Disabling removes exactly one alarm, and enabling restores it.
		assertEquals(alarms - 1, scheduledAlarms(list));
		plans.getAdapter().getView(1, null, plans).findViewById(R.id.checkbox).performClick();
		reopen(c);
		assertTrue(planAt(list, 1).enabled);
		assertEquals(alarms, scheduledAlarms(list));

		// Edit the daily plan from the list: it keeps its row and takes the new time.
		plans.performItemClick(null, 0, 0);
		EditPlanActivity edit = Robolectric.buildActivity(EditPlanActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(BackupPlan.RepeatType.DAILY.ordinal(), ((Spinner) edit.findViewById(R.id.repeat_mode)).getSelectedItemPosition());
		fill(edit, BackupPlan.RepeatType.DAILY.ordinal(), null, 4, 10);
		reopen(c);
		assertEquals(2, plans.getAdapter().getCount());
		// Editing updates the existing row rather than adding one, so the count stays 2.
		assertEquals(10, planAt(list, 0).minutes);

		// Open it again and delete it.
		plans.performItemClick(null, 0, 0);
		edit = Robolectric.buildActivity(EditPlanActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_btn).getVisibility());
		edit.findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());

		reopen(c);
		assertEquals(1, plans.getAdapter().getCount());
		assertEquals(BackupPlan.RepeatType.WEEKLY, planAt(list, 0).repeatType);
		manager.close();
	}

	/** A one-off plan gets its alarm; one whose time has passed is not shown as saved for later. */
	@Test
	public void oneOffPlanIsScheduledOrToldExpired() {
		ScheduledPlanListActivity list = Robolectric.buildActivity(ScheduledPlanListActivity.class).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 1);
		// Tomorrow at 9:00 lies ahead, so the plan saves and exactly one alarm is set.
		fill(newPlan(list), BackupPlan.RepeatType.ONE_OFF.ordinal(), day, 9, 0);
		assertEquals(1, scheduledAlarms(list));
		// Moving back two days gives yesterday, whose 9:00 has passed, so saving shows the expired
		// toast.
		day.add(Calendar.DAY_OF_YEAR, -2);
		fill(newPlan(list), BackupPlan.RepeatType.ONE_OFF.ordinal(), day, 9, 0);
		assertEquals(list.getString(R.string.msg_schedule_expired), ShadowToast.getTextOfLatestToast());
	}

	static BackupPlan planAt(ScheduledPlanListActivity list, int position) {
		// The adapter's items are cursors positioned on each plan's row.
		android.database.Cursor cursor = (android.database.Cursor) ((ListView) list.findViewById(R.id.plan_list)).getAdapter().getItem(position);
		return new BackupPlan(cursor);
	}

	/**
	 * A second plan at the same time is refused by the editor; re-enabling a plan whose time was
	 * taken meanwhile is refused by the list, whose box goes back to unchecked.
	 */
	@Test
	public void conflictingPlansAreRefused() {
		ActivityController<ScheduledPlanListActivity> c = Robolectric.buildActivity(ScheduledPlanListActivity.class).setup();
		ScheduledPlanListActivity list = c.get();
		fill(newPlan(list), BackupPlan.RepeatType.DAILY.ordinal(), null, 7, 0);
		EditPlanActivity second = newPlan(list);
		// Same repeat and time as the first plan: the save is refused and the editor stays open.
		fill(second, BackupPlan.RepeatType.DAILY.ordinal(), null, 7, 0);
		assertFalse(second.isFinishing());
		assertEquals(list.getString(R.string.msg_plan_time_conflict), ShadowToast.getTextOfLatestToast());

		reopen(c);
		ListView plans = (ListView) list.findViewById(R.id.plan_list);
		// Disabling the first plan frees its time for a third daily plan at 7:00.
		plans.getAdapter().getView(0, null, plans).findViewById(R.id.checkbox).performClick();
		fill(newPlan(list), BackupPlan.RepeatType.DAILY.ordinal(), null, 7, 0);
		reopen(c);
		// The disabled plan sits at 1 if row 0 is enabled, and otherwise at 0.
		int disabled = planAt(list, 0).enabled ? 1 : 0;
		CheckBox box = (CheckBox) plans.getAdapter().getView(disabled, null, plans).findViewById(R.id.checkbox);
		box.performClick();
		idle();
		// The refused enable puts the box back to unchecked at once. The stored plan stays
		// disabled, and the refusal appears as an alert dialog's message.
		assertFalse(box.isChecked());
		reopen(c);
		assertFalse(planAt(list, disabled).enabled);
		assertEquals(list.getString(R.string.msg_plan_time_conflict), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
