/*
 * Compares ScheduleManager.computeNextTime with an independent day-by-day reference. plan builds a
 * plan whose run time is a given number of minutes from now and whose start is one second in the
 * past. expected starts at that time today, or tomorrow once it has passed, and then steps a day
 * at a time until a calendar field holds the wanted value. Tests cover daily, weekly, monthly and
 * a clock change, plus plans that run at startTime instead.
 */
package com.evrotia.go.backup.pro.schedules;

import static org.junit.Assert.assertEquals;

import com.evrotia.go.backup.pro.schedules.BackupPlan.RepeatType;

import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The next-run rules of ScheduleManager.computeNextTime, checked against a day-by-day walk. */
public class NextRunTest {

    private static BackupPlan plan(RepeatType repeat, int minutesFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        BackupPlan plan = new BackupPlan();
        plan.repeatType = repeat;
        // The hour and minute come from now plus the offset. At 10:00 an offset of 90 gives 11:30,
        // still ahead today, while -90 gives 08:30, already passed.
        plan.hour = c.get(Calendar.HOUR_OF_DAY);
        plan.minutes = c.get(Calendar.MINUTE);
        // A start time one second ago makes the plan count as already started, so the repeat rule
        // decides the next run.
        plan.startTime = System.currentTimeMillis() - 1000;
        return plan;
    }

    /** The first day from the plan's base day (today, or tomorrow once today's time has passed) matching the rule. */
    private static long expected(BackupPlan plan, int calendarField, int value) {
        Calendar c = Calendar.getInstance();
        Calendar now = (Calendar) c.clone();
        c.set(Calendar.HOUR_OF_DAY, plan.hour);
        c.set(Calendar.MINUTE, plan.minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // An equal hour and minute counts as passed, so a plan set for exactly now moves to
        // tomorrow.
        if (plan.hour < now.get(Calendar.HOUR_OF_DAY)
                || (plan.hour == now.get(Calendar.HOUR_OF_DAY) && plan.minutes <= now.get(Calendar.MINUTE))) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // A negative field skips the walk; daily plans use this to take the base day as it is.
        while (calendarField >= 0 && c.get(calendarField) != value) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    @Test
    public void dailyRunsAtItsTimeTodayOrTomorrow() {
        BackupPlan later = plan(RepeatType.DAILY, 90);
        // Both cases are covered: 90 minutes ahead runs today, and 90 minutes ago runs tomorrow.
        assertEquals(expected(later, -1, 0), ScheduleManager.computeNextTime(later));
        BackupPlan passed = plan(RepeatType.DAILY, -90);
        assertEquals(expected(passed, -1, 0), ScheduleManager.computeNextTime(passed));
    }

    @Test
    public void weeklyRunsOnItsWeekdayIncludingSaturday() {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            BackupPlan plan = plan(RepeatType.WEEKLY, 30);
            // day runs over Calendar's 1 (Sunday) to 7 (Saturday). day % 7 leaves 1 to 6 alone and
            // turns 7 into 0, while expected still matches on the Calendar value.
            plan.dayOfWeek = day % 7; // as EditPlanActivity stores it: Saturday is 0
            assertEquals("weekday " + day, expected(plan, Calendar.DAY_OF_WEEK, day),
                    ScheduleManager.computeNextTime(plan));
        }
    }

    @Test
    public void monthlyRunsOnItsDayOfMonthSkippingShortMonths() {
        BackupPlan plan = plan(RepeatType.MONTHLY, 30);
        // Day 31 makes the reference skip every month that has fewer days.
        plan.dayOfMonth = 31;
        assertEquals(expected(plan, Calendar.DAY_OF_MONTH, 31), ScheduleManager.computeNextTime(plan));
    }

    @Test
    public void monthlyRunsOnItsDayAcrossAClockChange() {
        TimeZone zone = TimeZone.getDefault();
        Calendar forward = Calendar.getInstance();
        forward.add(Calendar.DAY_OF_YEAR, 2); // clocks go forward an hour in two days
        Calendar back = Calendar.getInstance();
        back.add(Calendar.DAY_OF_YEAR, -30);
        // A zone with no base offset that gains an hour at midnight two days from now and ends
        // that hour at midnight of the day 30 days back. No shift is in effect today, and one
        // starts before the target day.
        TimeZone.setDefault(new SimpleTimeZone(0, "Shift", forward.get(Calendar.MONTH), forward.get(Calendar.DAY_OF_MONTH), 0, 0,
                back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH), 0, 0, 3600000));
        try {
            BackupPlan plan = plan(RepeatType.MONTHLY, 30);
            forward.add(Calendar.DAY_OF_YEAR, 3);
            // The target day is five days ahead, three days after the change, so the run must keep
            // the plan's wall-clock time across the shift.
            plan.dayOfMonth = forward.get(Calendar.DAY_OF_MONTH);
            assertEquals(expected(plan, Calendar.DAY_OF_MONTH, plan.dayOfMonth), ScheduleManager.computeNextTime(plan));
        } finally {
            // The default zone is JVM-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void oneOffAndNotYetStartedPlansRunAtTheirStartTime() {
        BackupPlan once = plan(RepeatType.ONE_OFF, -90);
        // A one-off plan runs at its start time even though its time of day has passed.
        assertEquals(once.startTime, ScheduleManager.computeNextTime(once));
        BackupPlan future = plan(RepeatType.DAILY, -90);
        future.startTime = System.currentTimeMillis() + 86400000L * 3;
        // A start three days ahead comes before the daily rule, so the first run is the start time
        // itself.
        assertEquals(future.startTime, ScheduleManager.computeNextTime(future));
    }
}
