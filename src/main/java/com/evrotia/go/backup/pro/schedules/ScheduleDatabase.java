/*
 * Stores backup plans in one SQLite table, plans, inside schedules.db, with one column per
 * BackupPlan field. Each write method opens the writable database, runs one statement, logs and
 * swallows SQLiteException, and closes the database in finally. The two query methods leave the
 * database open and return a live Cursor, which the caller must close, or null on failure.
 */
package com.evrotia.go.backup.pro.schedules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ScheduleDatabase extends SQLiteOpenHelper {
	
	private Context context;

	
	public ScheduleDatabase(Context context) {
		// The schema is version 1. Raising the version makes onUpgrade drop and recreate the
		// table, which loses every saved plan.
		super(context, "schedules.db", null, 1);
		
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + "plans" 
					+ "(_id INTEGER PRIMARY KEY," 
					+ "type INTEGER, " 
					+ "hour INTEGER, "
					+ "minutes INTEGER, " 
					+ "start_time LONG, "
					+ "repeat INTEGER, " 
					+ "day_of_week INTEGER, " 
					+ "day_of_month INTEGER, " 
					+ "reminder INTEGER, "
					+ "enabled INTERGER, "
					+ "run_times INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS plans");
		onCreate(db);
	}
	
	// CRUD for plans

	public long insertPlan(BackupPlan plan) {
		// Returns the new row id, or -1 when plan is null or the insert fails. The _id column is
		// left out, so SQLite assigns it.
		long ret = -1;
		if (plan != null) {
			ContentValues values = new ContentValues();
			
			// Enums go in as ordinals and enabled as 1 or 0, which is the form BackupPlan's cursor
			// constructor expects.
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

			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				ret = db.insert("plans", null, values);
			} catch (SQLiteException e) {
				e.printStackTrace();
				ret = -1;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		
		return ret;
	}
	
	public boolean deletePlan(int planId) {
		boolean ret = false;
		// A negative id never reaches the database. The result is true only when at least one row
		// was removed.
		if (planId >= 0) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				ret = (db.delete("plans", 
						ScheduleColumns._ID +"=" + planId, null) > 0);
			} catch (SQLiteException e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return ret;
	}
	
	public boolean updatePlan(int planId, ContentValues values) {
		// This starts as true so that an empty values set counts as success without touching the
		// database. A null values set or a negative id gives false; otherwise the result is
		// whether any row changed.
		boolean ret = true;
		if (planId >= 0 && values != null) {
			if (values.size() != 0) {
				SQLiteDatabase db = null;
				try {
					db = getWritableDatabase();
					ret = (db.update("plans", values, 
							ScheduleColumns._ID + "=" + planId, null) > 0);
				} catch (SQLiteException e) {
					e.printStackTrace();
					ret = false;
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}
	
	public Cursor queryAllPlans() {
		Cursor cursor = null;
		try {
			// The database is not closed here because the returned cursor still reads from it.
			SQLiteDatabase db = getWritableDatabase();
			// Rows are sorted by time of day, so for example 07:30 comes before 21:05 whatever the
			// repeat type.
			cursor = db.query("plans", ScheduleColumns.COLUMNS, 
					null, null, null, null, "hour, minutes ASC");
		} catch (SQLiteException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}
	
	public Cursor queryEnabledPlans() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Only rows stored with enabled = 1 are returned, in no particular order.
			cursor = db.query("plans", ScheduleColumns.COLUMNS, 
					"enabled=1", null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}
}
