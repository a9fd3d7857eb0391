/*
 * Column names for the plans table, in the index order BackupPlan's cursor constructor reads them.
 */
package com.evrotia.go.backup.pro.schedules;

import android.provider.BaseColumns;

public class ScheduleColumns implements BaseColumns {

	public static final String[] COLUMNS = {
			_ID, "type", 
			"hour", "minutes", "start_time", "repeat", 
			"day_of_week", "day_of_month", 
			"reminder", "enabled", "run_times" };
}
