/*
 * Keeps saved backup plans and their AlarmManager alarms in step. Each plan gets two broadcast
 * alarms keyed by its id as the PendingIntent request code: an advance notice set at the run time
 * minus reminderMinutes, and the scheduled backup itself. Both alarms carry the plan as a
 * parcelable extra. computeNextTime turns a plan's repeat rule into its next run time, and the
 * load, find and conflict methods use it to skip plans whose time has passed and to mark them
 * disabled in the database.
 */
package com.evrotia.go.backup.pro.schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.schedules.BackupPlan.RepeatType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ScheduleManager {

	/**
	 * This is the number of milliseconds in a day, 86,400,000, used to turn a millisecond
	 * difference into a whole count of days.
	 */
	private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	
	private Context appContext;
	
	private ScheduleDatabase dbHelper;
	
	private ScheduleManager(Context context) {
		dbHelper = new ScheduleDatabase(context);
		appContext = context.getApplicationContext();
	}
	
	private static ScheduleManager instance = null;
	/**
	 * The shared instance is created on the first call, and later calls ignore the context they
	 * pass.
	 */
	public static ScheduleManager getInstance(Context context) {
		if (instance == null) {
			instance = new ScheduleManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Cancels and then re-sets both alarms for each enabled plan that is still due.
	 * loadActivePlans has already disabled the expired ones and returns null when no plan is
	 * enabled.
	 */
	public void rescheduleAll() {
		Set plans = loadActivePlans();
		if (plans != null) {
			Iterator it = plans.iterator();
			while (it.hasNext()) {
				BackupPlan plan = (BackupPlan) it.next();
				cancelAlarm(plan);
				scheduleNext(plan);
			}
		}
	}
	
	/**
	 * Returns the scheduled run time. It returns -1 when the plan is null, or when it is a one-off
	 * whose start time is now or earlier; such a plan is saved as disabled and gets no alarm.
	 */
	public long scheduleNext(BackupPlan plan) {
		long nextTime = -1;
		if (plan != null) {
			long now = System.currentTimeMillis();
			if (plan.repeatType == RepeatType.ONE_OFF
					&& plan.startTime <= now) {
				// disable expired one-off plan
				savePlan(plan, false);
			} else {
				nextTime = computeNextTime(plan);
				scheduleAdvanceNotice(plan, nextTime);
				scheduleAlarm(plan, nextTime);
			}
		}
		return nextTime;
	}
	
	private void scheduleAdvanceNotice(BackupPlan plan, long nextTime) {
		// A reminder of zero means the plan gets no advance-notice alarm.
		if (plan == null || plan.reminderMinutes == 0) {
			return ;
		}

		AlarmManager alarmManager = (AlarmManager) 
				appContext.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent("com.evrotia.go.backup.intent.action.advance_notice");
		i.putExtra("intent.extra.plan_raw_data", plan);
		// FLAG_CANCEL_CURRENT drops any earlier notice PendingIntent for this id, so the alarm
		// carries the new plan extra.
		PendingIntent sender = PendingIntent.getBroadcast(appContext, 
				plan.id, i, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, 
				nextTime - plan.reminderMinutes, sender);
	}
	
	public void cancelAlarm(BackupPlan plan) {
		if (plan != null) {
			// PendingIntent matching ignores extras, so the action and plan id are all that is
			// needed here. A bare plan holding only its id therefore cancels both alarms, which
			// removePlan relies on.
			cancelAdvanceNotice(plan);

			AlarmManager alarmManager = (AlarmManager) 
					appContext.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("com.evrotia.go.backup.intent.action.schduled_backup");
			PendingIntent sender = PendingIntent.getBroadcast(appContext, 
					plan.id, i, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(sender);
		}
	}
	
	private void scheduleAlarm(BackupPlan plan, long nextTime) {
		if (plan != null) {
			AlarmManager alarmManager = (AlarmManager) 
					appContext.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("com.evrotia.go.backup.intent.action.schduled_backup");
			i.putExtra("intent.extra.plan_raw_data", plan);
			PendingIntent sender = PendingIntent.getBroadcast(appContext, 
					plan.id, i, PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC_WAKEUP fires at the wall-clock time nextTime and wakes the device if it is
			// asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
		}
	}

	private void cancelAdvanceNotice(BackupPlan plan) {
		if (plan != null) {
			AlarmManager alarmManager = (AlarmManager) 
					appContext.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("com.evrotia.go.backup.intent.action.advance_notice");
			PendingIntent sender = PendingIntent.getBroadcast(appContext,
					plan.id, i, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(sender);
		}
	}
	
	public Set loadActivePlans() {
		// Returns the enabled plans whose next time has not passed, and saves the rest as
		// disabled. The result is null when the query fails or finds no rows, and it can be an
		// empty set when every row has expired.
		Set set = null;

		Cursor cursor = loadEnabledPlansCursor();
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				cursor.close();
			} else {
				long now = System.currentTimeMillis();
				set = new HashSet();
				if (cursor.moveToFirst()) {
					do {
						BackupPlan plan = new BackupPlan(cursor);
						if (computeNextTime(plan) < now) {
							// set expired plan to disabled
							savePlan(plan, false);
						} else {
							set.add(plan);
						}
					} while (cursor.moveToNext());
				}
				
				cursor.close();
			}
		}
		return set;
	}
	public BackupPlan findNextPlan() {
		// Returns the enabled plan with the earliest next time that is not before now, or null if
		// there is none; plans already past are disabled along the way. Only a strictly earlier
		// time replaces the current pick, so on a tie the plan met first in HashSet order wins.
		BackupPlan ret = null;

		Cursor cursor = loadEnabledPlansCursor();
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				cursor.close();
			} else {
				Set set = new HashSet();
				if (cursor.moveToFirst()) {
					do {
						BackupPlan plan = new BackupPlan(cursor);
						set.add(plan);
					} while (cursor.moveToNext());
				}
				
				cursor.close();

				long now = System.currentTimeMillis();
				long temp;
				long nearest = Long.MAX_VALUE;
				Iterator it = set.iterator();
				while (it.hasNext()) {
					BackupPlan plan = (BackupPlan) it.next();
					temp = computeNextTime(plan);
					if (temp < now) {
						savePlan(plan, false);
					} else if (temp < nearest) {
						nearest = temp;
						ret = plan;
					}
				}
			}
		}
		
		return ret;
	}

	
	public void disableExpiredPlans() {
		// Unlike loadActivePlans, only one-off plans can count as expired here, and going through
		// setPlanEnabled also cancels their alarms.
		Cursor cursor = loadEnabledPlansCursor();
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				cursor.close();
			} else {
				if (cursor.moveToFirst()) {
					do {
						BackupPlan plan = new BackupPlan(cursor);
						if (isExpired(plan)) {
							// set expired plan to disabled
							setPlanEnabled(plan, false);
						}
					} while (cursor.moveToNext());
				}
				
				cursor.close();
			}
		}
	}

	public void setPlanEnabled(BackupPlan plan, boolean enabled) {
		// Saving comes first so that a new plan gets its database id before that id is used as the
		// alarm request code.
		savePlan(plan, enabled);

		if (enabled) {
			scheduleNext(plan);
		} else {
			cancelAlarm(plan);
		}
	}
	
	private void savePlan(BackupPlan plan, boolean enabled) {
		if (plan == null) {
			return ;
		}
		// A plan with an id below 0 is inserted with the given flag and takes the new row id, or
		// -1 if the insert fails. A stored plan only has enabled updated in the database, plus
		// start_time for an enabled one-off; the object's own enabled field changes only on
		// insert.
		if (plan.id < 0) {
			if (plan.repeatType == RepeatType.ONE_OFF) {
				plan.startTime = computeNextTime(plan);
			}
			
			plan.enabled = enabled;
			plan.id = (int) dbHelper.insertPlan(plan);
		} else {
			ContentValues values = new ContentValues(2);
			values.put("enabled", enabled ? 1 : 0);

			// update start_time
			if (enabled && plan.repeatType == RepeatType.ONE_OFF) {
				values.put("start_time", computeNextTime(plan));
			}
			dbHelper.updatePlan(plan.id, values);
		}
	}

	public static long computeNextTime(BackupPlan plan) {
		// Returns 0 for a null plan. A one-off plan, or any plan whose start time is still ahead,
		// runs exactly at startTime. Otherwise the date moves to tomorrow when the plan's hour and
		// minute are not later than now, then moves on by computeDayOffset days, and the plan's
		// hour and minute are set with zero seconds. For example, a daily 08:00 plan checked at
		// 09:15 gives tomorrow at 08:00:00.000.
		if (plan == null) {
			return 0;
		}
		
		long now = System.currentTimeMillis();
		
		// one-off plan, or a plan that has not started yet
		if (plan.repeatType == RepeatType.ONE_OFF 
				|| plan.startTime > now) {
			return plan.startTime;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.getTime();
		
		// schedule plans require that repeat type is not ONE_OFF
		int setHour = plan.hour;
		int setMinutes = plan.minutes;
		
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);
		
		if (setHour < nowHour
				|| (setHour == nowHour && setMinutes <= nowMinute)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		// compute day/day_of_week
		int iDiff = computeDayOffset(calendar.getTime(), plan);
		calendar.add(Calendar.DAY_OF_YEAR, iDiff);
		
		calendar.set(Calendar.HOUR_OF_DAY, setHour);
		calendar.set(Calendar.MINUTE, setMinutes);
		
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		calendar.getTime();
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Returns the number of days from {@code now} to the plan's next run day.
	 */
	private static int computeDayOffset(Date now, BackupPlan plan) {
		// A null plan or date gives 0, and so do DAILY and ONE_OFF plans, which need no extra
		// days.
		if (plan == null || now == null) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		
		int setHour = plan.hour;
		int setMinutes = plan.minutes;
		int iCurrHour = calendar.get(Calendar.HOUR_OF_DAY);
		int iCurrMinute = calendar.get(Calendar.MINUTE);
		
		int iOffset = 0;
		switch (plan.repeatType) {
		case DAILY:
			// do nothing here
			break;
			
		case WEEKLY:
			// stays 7 when no day of the week matches
			iOffset = 7;
			// The loop finds the first i from 0 to 6 with (DAY_OF_WEEK + i) % 7 equal to
			// dayOfWeek. For example, Tuesday (Calendar value 3) with dayOfWeek 5 gives i = 2.
			// Only dayOfWeek values 0 to 6 can match because the sum is taken modulo 7.
			int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
			int setDay = plan.dayOfWeek;
			for (int i = 0; i < 7; i++) {
				if ((currentDay + i) % 7 == setDay) {
					iOffset = i;
					break;
				}
			}
			break;
			
		case MONTHLY:
			int setDayOfMonth = plan.dayOfMonth;
			int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			
			iOffset = 0;
			
			if (setHour < iCurrHour 
						&& setMinutes < iCurrMinute 
						&& setDayOfMonth == nowDayOfMonth) {
				// use current month schedule
				// do nothing here
			} else {
				// The search starts next month if today is past dayOfMonth, or if this month is
				// too short to contain it. The loop then keeps adding months until it reaches one
				// that has that day. For example, day 31 checked on April 10 moves to May 31, and
				// day 30 checked in February moves to March 30.
				int iMonthsToAdd = 0;
				
				int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				boolean bIsNextMonth = (nowDayOfMonth > setDayOfMonth 
						|| (nowDayOfMonth < setDayOfMonth && maxDay < setDayOfMonth));
				if (bIsNextMonth) {
					iMonthsToAdd = 1;
				}
				do {
					calendar.add(Calendar.MONTH, iMonthsToAdd);
					maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					if (maxDay >= setDayOfMonth) {
						break;
					}
				} while (true);
				
				calendar.set(Calendar.DAY_OF_MONTH, setDayOfMonth);
				
				// The calendar keeps the time of day of now, so the difference is a whole number
				// of days. For example, April 10 to May 31 gives 51.
				long diffMillis = calendar.getTime().getTime() - now.getTime();
				// Rounds to whole days, so a daylight-saving hour gained or lost on the way does not
				// change the count. computeNextTime sets the hour and minute afterwards.
				iOffset = (int) Math.round((double) diffMillis / ONE_DAY_MILLIS); // in days
			}
			break;
			
		case ONE_OFF:
		default:
		}
		return iOffset;
	}

	public void insertNewPlan(BackupPlan plan) {
		// Inserts the plan without touching any alarms. The id becomes the new row id, or -1 on
		// failure.
		if (plan != null) {
			plan.id = (int) dbHelper.insertPlan(plan);
		}
	}
	
	public void removePlan(int planId) {
		// Alarms are cancelled only when a row was actually deleted. A fresh plan carrying just
		// the id is enough for cancelAlarm.
		if (planId >= 0) {
			boolean ret = dbHelper.deletePlan(planId);
			if (ret) {
				BackupPlan plan = new BackupPlan();
				plan.id = planId;
				cancelAlarm(plan);
			}
		}
	}
	
	private void updatePlanValues(BackupPlan plan) {
		// Overwrites every stored column of the row with this id. Nothing is written for a
		// negative id.
		if (plan != null) {
			ContentValues values = new ContentValues();

			values.put("type", plan.backupType.ordinal());
			values.put("hour", plan.hour);
			values.put("minutes", plan.minutes);
			values.put("start_time", plan.startTime);
			values.put("repeat", plan.repeatType.ordinal());
			values.put("day_of_week", plan.dayOfWeek);
			values.put("day_of_month", plan.dayOfMonth);
			values.put("reminder", plan.reminderMinutes);
			values.put("enabled", plan.enabled ? 1 : 0);
			values.put("run_times", plan.runTimes);

			dbHelper.updatePlan(plan.id, values);
		}
	}

	public long savePlanAndSchedule(BackupPlan plan) {
		// Inserts or updates the plan depending on its id, then schedules it only if it is
		// enabled. A disabled plan is saved without changing its alarms, and the method then
		// returns -1.
		long nextTime = -1;
		if (plan != null) {
			if (plan.id < 0) {
				insertNewPlan(plan);
			} else {
				updatePlanValues(plan);
			}
			
			if (plan.enabled) {
				nextTime = scheduleNext(plan);
			} 
		}
		return nextTime;
	}
	
	public Cursor loadAllPlansCursor() {
		return dbHelper.queryAllPlans();
	}
	
	public Cursor loadEnabledPlansCursor() {
		return dbHelper.queryEnabledPlans();
	}
	
	public boolean isExpired(BackupPlan plan) {
		if (plan == null) {
			return false;
		}
		
		// Only a one-off plan whose start time is now or earlier counts as expired; repeating
		// plans never do.
		if (plan.repeatType == RepeatType.ONE_OFF) {
			if (plan.startTime <= System.currentTimeMillis()) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasConflict(BackupPlan planToCheck) {
		if (planToCheck == null) {
			return false;
		}
		
		// The plan being checked is left out by id, so an edit to a stored plan does not clash
		// with its own saved row.
		Cursor cursor = loadEnabledPlansCursor();
		if (cursor == null) {
			return false;
		} else if (cursor.getCount() <= 0) {
			cursor.close();
			return false;
		}
		
		Set set = new HashSet();
		if (cursor.moveToFirst()) {
			do {
				BackupPlan plan = new BackupPlan(cursor);
				if (plan.id != planToCheck.id) {
					set.add(plan);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		long nextTimeToCheck = computeNextTime(planToCheck);
		long nextValidTime;
		BackupPlan plan;
		Iterator it = set.iterator();
		while (it.hasNext()) {
			plan = (BackupPlan) it.next();
			nextValidTime = computeNextTime(plan);
			// A conflict means an exactly equal millisecond time. Repeating plans land on whole
			// minutes, so two plans due on the same day at the same hour and minute collide.
			if (nextTimeToCheck == nextValidTime) {
				return true;
			}
		}
		
		return false;
	}
	
	public void close() {
		closeDatabase();
	}

	private void closeDatabase() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public static String formatRemainingTime(Context context, long setTime) {
		// Returns null for a null context, or the expired message once setTime has passed.
		if (context == null) {
			return null;
		}
		long remainingMillis = setTime - System.currentTimeMillis();
		
		if (remainingMillis < 0) {
			return context.getString(R.string.msg_schedule_expired);
		} else {
			// Whole days, hours and minutes are truncated, so any remainder under a minute is
			// dropped.
			long lHours = remainingMillis / 3600000;
			long lMinutes = (remainingMillis / 60000) % 60;
			
			long lDays = lHours / 24;
			lHours %= 24;

			boolean hasDays = (lDays > 0);
			boolean hasHours = (lHours > 0);
			boolean hasMinutes = (lMinutes > 0);

			String days;
			if (lDays == 0) {
				days = "";
			} else if (lDays == 1) {
				days = context.getString(R.string.one_day);
			} else {
				days = context.getString(R.string.days, Long.toString(lDays));
			}

			String hours;
			if (lHours == 0) {
				hours = "";
			} else if (lHours == 1) {
				hours = context.getString(R.string.one_hour);
			} else {
				hours = context.getString(R.string.hours, Long.toString(lHours));
			}

			String minutes;

			if (lMinutes == 0) {
				minutes = "";
			} else if (lMinutes == 1) {
				minutes = context.getString(R.string.one_minute);
			} else {
				minutes = context.getString(R.string.minutes, Long.toString(lMinutes));
			}
			// The parts that are present form an index into the string array. For example, 1 day,
			// 0 hours and 5 minutes give 1 | 4 = 5, which picks entry 5 with an empty hours text.
			// Under a minute left gives index 0, so the array needs 8 entries.
			int id = 0;
			id |= hasDays ? 1 : 0;
			id |= hasHours ? (1 << 1) : 0;
			id |= hasMinutes ? (1 << 2) : 0;
			
			Resources resources = context.getResources();
			String[] strings = resources.getStringArray(R.array.advance_remind_time_toast);
			return String.format(strings[id], days, hours, minutes);
		}
	}
}
