/*
 * Backs up launcher layouts through the root shell. It first copies the system widget file out,
 * parses it with AppWidgetHelper and saves it as appwidgets.xml. Only then does it archive each
 * launcher's data folder, create its marker file and insert its row. LauncherLayoutRestoreEntry
 * reads the rows, markers and archives back.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppWidgetHelper;
import com.evrotia.go.backup.pro.appwidget.WidgetBackup;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Backs up the layouts of the system's launchers (root): appwidgets.xml (the system's widget
 * bindings, as AppWidgetHelper writes them), then per launcher app "name.tar.gz" of its data
 * folder, an empty marker "name_id.LAUNCHER_DATA" and one mimetype=1 row.
 */
public class MultiAppBackupEntry extends BaseBackupEntry {
	/**
	 * Shared with LauncherLayoutRestoreEntry, which writes the merged bindings back to this path.
	 */
	static final String APPWIDGETS = "/data/system/appwidgets.xml";
	private Context context;
	private List<AppInfo> launchers;

	public MultiAppBackupEntry(Context cxt, List<AppInfo> launchers) {
		context = cxt;
		this.launchers = launchers;
	}

	/** Launcher apps whose layout is not backed up. */
	public static boolean isExcluded(String packageName) {
		return false;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof BackupEntryOptions) || callback == null) {
			return false;
		}
		BackupEntryOptions info = (BackupEntryOptions) dataInfo;
		File temp = new File(info.backupPath, "appwidgets.temp");
		// Read through the root shell into a temporary file because the app cannot open the system
		// file directly. The temporary copy is deleted afterwards on every path.
		boolean result = RootDataBackupEntry.runAsRoot(cxt, "cat " + APPWIDGETS + " > " + temp.getPath());
		try {
			if (result) {
				FileInputStream in = new FileInputStream(temp);
				WidgetBackup widgets = AppWidgetHelper.readBackup(cxt, in);
				in.close();
				FileOutputStream out = new FileOutputStream(new File(info.backupPath, "appwidgets.xml"));
				result = AppWidgetHelper.writeBackup(out, widgets);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		temp.delete();
		// Having result in the loop condition stops the loop at the first failure. A failed widget
		// step backs up no launcher, and a failed launcher leaves the later ones out while earlier
		// rows stay in the database. An empty list ends with the widget step's result.
		for (int id = 0; result && id < launchers.size(); id++) {
			AppInfo app = launchers.get(id);
			String name = app.packageName;
			// id is the list index, so a package a.b at index 0 gives the marker
			// a.b_0.LAUNCHER_DATA and the archive a.b.tar.gz.
			File marker = new File(info.backupPath, name + "_" + id + ".LAUNCHER_DATA");
			result = RootDataBackupEntry.runAsRoot(cxt, RootDataBackupEntry.busybox(cxt) + " tar czf "
					+ info.backupPath + name + ".tar.gz -C /data/data " + app.packageName);
			try {
				// createNewFile returns false when the file already exists, so the exists check
				// keeps a repeated run from failing.
				result &= marker.createNewFile() || marker.exists();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			if (result) {
				ContentValues values = new ContentValues();
				values.put("mimetype", 1);
				values.put("date1", name);
				values.put("date2", app.appLabel);
				values.put("date3", app.dataDir);
				// data4 carries the list index, which LauncherLayoutRestoreEntry reads back as the
				// entry's id.
				values.put("data4", id);
				values.put("date10", marker.getName());
				values.put("date11", "appwidgets.xml");
				values.put("date13", name + ".tar.gz");
				result = info.database.insert("data", values);
			}
		}
		setState(result ? BackupState.BACKUP_SUCCESSFUL : BackupState.BACKUP_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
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
