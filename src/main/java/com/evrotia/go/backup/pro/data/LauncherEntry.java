/*
 * Plain holder for one launcher layout row, read from the backup database by
 * LauncherLayoutRestoreEntry.fromDatabase.
 */
package com.evrotia.go.backup.pro.data;

/**
 * One backed-up launcher layout: its mimetype=1 row (date1 name, date2 label, date3 path, data4 id,
 * date5..date9 extra1..extra5).
 */
public class LauncherEntry {
	public String name;
	public String label;
	public String path;
	public int id;
	public String extra1;
	public String extra2;
	public String extra3;
	public String extra4;
	public String extra5;
}
