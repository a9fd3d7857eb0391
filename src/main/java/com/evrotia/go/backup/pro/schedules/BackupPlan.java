/*
 * Holds one scheduled backup: its time of day, start time, repeat rule with day of week or day of
 * month, reminder offset, enabled flag and run count. A plan can be built from a row of the plans
 * table or from a Parcel. writeToParcel writes the fields in the same order the Parcel constructor
 * reads them, and it stores the two enums and the flag as ints.
 */
package com.evrotia.go.backup.pro.schedules;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class BackupPlan implements Parcelable {

	public int id;
	
	public int hour;
	public int minutes;
	
	public long startTime;
	
	public int dayOfWeek;
	public int dayOfMonth;
	
	public RepeatType repeatType;
	public boolean enabled;
	
	public int reminderMinutes;
	public int runTimes;

	public BackupType backupType;
	
	public BackupPlan() {
		// An id of -1 marks a plan not yet stored, which ScheduleManager checks with id < 0 to
		// choose insert over update. The time defaults to the current hour and minute, and
		// backupType is left unset.
		id = -1;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);
		
		repeatType = RepeatType.ONE_OFF;
		enabled = false;

		reminderMinutes = 0;
		runTimes = 0;
	}

	public BackupPlan(Cursor cursor) {
		// Columns are read by index, so the cursor must follow ScheduleColumns.COLUMNS order.
		// Repeat is index 5, read here after the day columns. A stored ordinal outside an enum's
		// range throws when it is indexed into values().
		id = cursor.getInt(0);
		backupType = BackupType.values()[cursor.getInt(1)]; 
		
		hour = cursor.getInt(2);
		minutes = cursor.getInt(3);
		startTime = cursor.getLong(4);

		dayOfWeek = cursor.getInt(6);
		dayOfMonth = cursor.getInt(7);

		repeatType = RepeatType.values()[cursor.getInt(5)];
		reminderMinutes = cursor.getInt(8);

		// Only a stored 1 means enabled; any other value reads as disabled.
		enabled = (cursor.getInt(9) == 1);
		runTimes = cursor.getInt(10);
	}
	
	public BackupPlan(Parcel source) {
		// The read order must match writeToParcel field for field, or every later value shifts.
		id = source.readInt();
		
		backupType = BackupType.values()[source.readInt()];
		
		hour = source.readInt();
		minutes = source.readInt();
		startTime = source.readLong();
		
		dayOfWeek = source.readInt();
		dayOfMonth = source.readInt();
		
		repeatType = RepeatType.values()[source.readInt()];
		reminderMinutes = source.readInt();
		
		enabled = (source.readInt() == 1);
		runTimes = source.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// Enums travel and are stored as ordinals, so reordering or inserting enum constants
		// changes the meaning of saved plans and of parcels.
		dest.writeInt(backupType.ordinal());
		
		dest.writeInt(hour);
		dest.writeInt(minutes);
		dest.writeLong(startTime);
		
		dest.writeInt(dayOfWeek);
		dest.writeInt(dayOfMonth);
		
		dest.writeInt(repeatType.ordinal());
		dest.writeInt(reminderMinutes);
		
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(runTimes);
	}
	
	/**
	 * Android looks up this static field by name to rebuild plans, via the Parcel constructor,
	 * from intent extras.
	 */
	public static final Creator CREATOR = new BackupPlanCreator();

	public enum BackupType {
		BACKUP_SYSTEM_DATA,
		BACKUP_ALL_APPS,
		BACKUP_SYSTEM_DATA_AND_APPS
	}

	public enum RepeatType {
		ONE_OFF,
		
		DAILY,
		WEEKLY,
		MONTHLY
	}
}
