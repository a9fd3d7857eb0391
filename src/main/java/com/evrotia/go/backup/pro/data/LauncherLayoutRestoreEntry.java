/*
 * Restores launcher layouts recorded by MultiAppBackupEntry. fromDatabase builds the entry from
 * the backup's mimetype=1 rows. restore then, through the root shell, unpacks each name.tar.gz
 * into /data/data. It merges the backup's appwidgets.xml into the system widget file by way of a
 * temporary copy the app can read and write. Restorability comes from the marker files, checked
 * apart from the rows, and a reboot is asked for afterwards.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;
import android.database.Cursor;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppWidgetHelper;
import com.evrotia.go.backup.pro.appwidget.WidgetBackup;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores the launcher layouts of a backup (root): unpacks each layout's archive into /data/data
 * and merges the backup's widget bindings into the system's appwidgets.xml.
 */
public class LauncherLayoutRestoreEntry extends BaseRestoreEntry {
	private Context context;
	private List<LauncherEntry> entries;

	LauncherLayoutRestoreEntry(Context cxt, List<LauncherEntry> entries, String dir) {
		context = cxt;
		this.entries = entries;
		// Restorability follows the *.LAUNCHER_DATA markers in dir, not the rows passed in.
		if (hasLauncherDataBackup(dir)) {
			setRestorableState(RestorableState.DATA_RESTORABLE);
		}
	}

	/** The layout markers (*.LAUNCHER_DATA) of a backup directory, or null. */
	public static File[] findFiles(String dir) {
		// listFiles returns null when dir is not a readable folder, which hasLauncherDataBackup
		// treats as no backup.
		return new File(dir).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().endsWith(".LAUNCHER_DATA");
			}
		});
	}

	public static boolean hasLauncherDataBackup(String dir) {
		File[] files = findFiles(dir);
		return files != null && files.length > 0;
	}

	/** The entry of the backup's mimetype=1 rows, or null when it has none. */
	public static LauncherLayoutRestoreEntry fromDatabase(Context cxt, BackupDatabase database, String dir) {
		List<LauncherEntry> list = new ArrayList<LauncherEntry>();
		// Only the columns below are read; date10, date11 and date13, which the backup writes, are
		// not used here.
		Cursor c = database.query("data", null, "mimetype=?", new String[] { "1" }, null);
		if (c != null) {
			while (c.moveToNext()) {
				LauncherEntry e = new LauncherEntry();
				e.name = c.getString(c.getColumnIndex("date1"));
				e.label = c.getString(c.getColumnIndex("date2"));
				e.path = c.getString(c.getColumnIndex("date3"));
				e.id = c.getInt(c.getColumnIndex("data4"));
				e.extra1 = c.getString(c.getColumnIndex("date5"));
				e.extra2 = c.getString(c.getColumnIndex("date6"));
				e.extra3 = c.getString(c.getColumnIndex("date7"));
				e.extra4 = c.getString(c.getColumnIndex("date8"));
				e.extra5 = c.getString(c.getColumnIndex("date9"));
				list.add(e);
			}
			c.close();
		}
		// No rows gives null rather than an entry with an empty list.
		return list.isEmpty() ? null : new LauncherLayoutRestoreEntry(cxt, list, dir);
	}

	public List<LauncherEntry> getEntries() {
		return entries;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof RestoreEntryOptions) || callback == null) {
			return false;
		}
		String dir = ((RestoreEntryOptions) dataInfo).path;
		boolean result = true;
		for (LauncherEntry e : entries) {
			// The archives were made with -C /data/data and the package folder, so unpacking at
			// /data/data puts each folder back in place. A failed archive makes the result false,
			// but the other archives are still unpacked.
			result &= RootDataBackupEntry.runAsRoot(cxt, RootDataBackupEntry.busybox(cxt) + " tar xzf " + dir + e.name
					+ ".tar.gz -C /data/data");
		}
		File temp = new File(dir, "appwidgets.temp");
		// The system file is copied out through the root shell because the app cannot open it
		// directly. This copy is attempted even after a failed archive.
		result &= RootDataBackupEntry.runAsRoot(cxt, "cat " + MultiAppBackupEntry.APPWIDGETS + " > " + temp.getPath());
		try {
			// Any earlier failure skips the merge entirely, so the system widget file is left as
			// it was.
			if (result) {
				FileInputStream in = new FileInputStream(temp);
				WidgetBackup system = AppWidgetHelper.readBackup(cxt, in);
				in.close();
				in = new FileInputStream(new File(dir, "appwidgets.xml"));
				// The backup's bindings are merged into the system object, and that object is what
				// writeBackup saves below.
				AppWidgetHelper.merge(cxt, system, AppWidgetHelper.readBackup(cxt, in));
				in.close();
				FileOutputStream out = new FileOutputStream(temp);
				result = AppWidgetHelper.writeBackup(out, system);
				out.close();
				// Written back through the root shell, for the same reason the file was read that
				// way.
				result &= RootDataBackupEntry.runAsRoot(cxt, "cat " + temp.getPath() + " > " + MultiAppBackupEntry.APPWIDGETS);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		// The temporary copy is deleted on every path, including after an exception.
		temp.delete();
		setState(result ? RestoreState.RESTORE_SUCCESSFUL : RestoreState.RESTORE_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		return true;
	}

	@Override
	public boolean isNeedReboot() {
		return true;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isNeedRootAuthority() {
		return true;
	}

	@Override
	public String getDescription() {
		return context != null ? context.getString(R.string.launcher_layout) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_launcher_setting));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_SYSTEM_LAUNCHER_DATA;
	}
}
