/*
 * Restores one app from a backup folder and reports once through a ProgressCallback. The
 * constructor marks the entry restorable from the files that exist. restore saves the context,
 * options and callback, registers a PackageAddedReceiver, and then installs the APK.
 * startRestoreTask runs a RestoreTask thread, either at once on the root path or from onOperation.
 * onRestoreFinished unregisters the receiver, sets the state from restoreSucceeded and reports the
 * outcome.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.model.RootShell;

import java.io.File;

/**
 * An app of a backup record: restored by installing its APK (silently with root, else through the
 * system installer) and, when asked and backed up, its data. Two entries are equal when they hold
 * the same package.
 */
public class AppRestoreEntry extends BaseRestoreEntry implements OperationListener {

	public enum AppRestoreType {
		APP, APP_DATA
	}

	AppInfo appInfo;

	boolean installPending = false;

	boolean restoreSucceeded = false;

	boolean restoreDataEnabled = false;

	Context restoreContext;

	Object restoreArgs;

	private ProgressCallback callback;

	private PackageAddedReceiver receiver;

	private boolean taskStarted = false;

	public AppRestoreEntry(AppInfo appInfo, String backupDir) {
		this.appInfo = appInfo;
		// The APK alone decides whether the entry is restorable; a data archive only raises it to
		// APP_DATA_RESTORABLE. Without the APK, the state stays unset. File(parent, child) does
		// not need backupDir to end with a separator, while restore appends names to options.path
		// directly and does need one.
		if (backupDir != null && new File(backupDir, appInfo.packageName + ".apk").exists()) {
			setRestorableState(new File(backupDir, appInfo.packageName + ".tar.gz").exists()
					? RestorableState.APP_DATA_RESTORABLE : RestorableState.APP_RESTORABLE);
		}
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AppRestoreEntry)) {
			return false;
		}
		AppInfo other = ((AppRestoreEntry) o).appInfo;
		// The same reference, including both null, is equal. Otherwise both need an AppInfo with
		// the same package name, which matches hashCode.
		return appInfo == other || (appInfo != null && other != null && appInfo.packageName.equals(other.packageName));
	}

	@Override
	public int hashCode() {
		return appInfo == null ? 0 : appInfo.packageName.hashCode();
	}

	@Override
	public int getId() {
		return hashCode();
	}

	@Override
	public boolean isNeedRootAuthority() {
		return false;
	}

	@Override
	public boolean isNeedReboot() {
		return false;
	}

	@Override
	public String getDescription() {
		return appInfo.appLabel != null ? appInfo.appLabel : appInfo.packageName;
	}

	@Override
	public long getSpaceUsage() {
		return appInfo.size + appInfo.dataSize;
	}

	@Override
	public boolean loadIcon(Context context) {
		isLoadingIcon = true;
		// Uses the icon already held in appInfo and never queries the package manager; returns
		// false when there is none.
		setIcon(appInfo.icon);
		isLoadingIcon = false;
		return appInfo.icon != null;
	}

	@Override
	public EntryType getType() {
		return appInfo.appType == AppInfo.APP_TYPE_SYSTEM ? EntryType.TYPE_SYSTEM_APP : EntryType.TYPE_USER_APP;
	}

	/**
	 * args is the RestoreOptions of the restore; its path is the backup folder. With enabled and
	 * root the APK is installed silently, otherwise the system installer is started and the
	 * restore finishes on the next onOperation, when the installer has returned.
	 */
	@Override
	public boolean restore(Context context, Object args, ProgressCallback callback) {
		if (context == null || callback == null || !(args instanceof RestoreOptions) || !isRestorable()) {
			return false;
		}
		RestoreOptions options = (RestoreOptions) args;
		restoreContext = context;
		restoreArgs = args;
		this.callback = callback;
		// Reset on every call so a second restore of the same entry neither reuses the old outcome
		// nor skips its task.
		restoreSucceeded = false;
		taskStarted = false;
		// Data is restored only when the archive exists and APP_DATA was asked for. If only the
		// APK was backed up, APP_DATA still restores just the app.
		restoreDataEnabled = getRestorableState() == RestorableState.APP_DATA_RESTORABLE
				&& options.restoreType == AppRestoreType.APP_DATA;

		receiver = new PackageAddedReceiver(this);
		// Registered on the application context, and onRestoreFinished unregisters it from that
		// same context.
		context.getApplicationContext().registerReceiver(receiver, receiver.createIntentFilter());
		installPending = true;

		String apk = options.path + appInfo.packageName + ".apk";
		RootShell rootShell = GoBackupApplication.getRootShellFrom(context);
		if (options.enabled && rootShell != null && rootShell.isRootAvailable()) {
			// The trailing newline submits the command, and -r replaces an installed version. The
			// task starts without waiting for the install to finish.
			rootShell.execute("pm install -r \"" + apk + "\"\n");
			startRestoreTask();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
			// The flag is required because context need not be an activity, and starting an
			// activity from a non-activity context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return true;
	}

	/**
	 * The installer has returned: finish the restore.
	 */
	@Override
	public boolean onOperation(int event, int type, Object data) {
		// Events that come before any restore, or after the task has started, are dropped.
		if (restoreContext == null || taskStarted) {
			return false;
		}
		startRestoreTask();
		return true;
	}

	private synchronized void startRestoreTask() {
		taskStarted = true;
		new Thread(new RestoreTask(this)).start();
	}

	/**
	 * Unpacks the backed-up data archive into the app's data folder with the root shell.
	 */
	boolean restoreData(Context context, Object args) {
		String data = ((RestoreOptions) args).path + appInfo.packageName + ".tar.gz";
		// Extracts into dataDir with -C, matching the relative paths AppBackupEntry stores. A null
		// dataDir fails without running anything.
		return appInfo.dataDir != null && RootDataBackupEntry.runAsRoot(context, RootDataBackupEntry.busybox(context)
				+ " tar -xzf \"" + data + "\" -C \"" + appInfo.dataDir + "\"");
	}

	void onRestoreFinished() {
		try {
			// unregisterReceiver throws when the receiver is not registered, for example on a
			// second finish. The error is only logged, so the result is still reported.
			restoreContext.getApplicationContext().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		receiver = null;
		setState(restoreSucceeded ? RestoreState.RESTORE_SUCCESSFUL : RestoreState.RESTORE_ERROR_OCCURRED);
		if (callback != null) {
			callback.onEntryDone(restoreSucceeded, this, null);
		}
	}
}
