/*
 * The restore counterpart of BackupProcessActivity. onCreate reads the root and silent flags,
 * looks up the backup by record_id and calls startProcess, which binds RestoreService with options
 * built from that record. Engine callbacks arrive off the UI thread and go to the handler, and
 * onResume nudges a waiting entry through listener. showResult unbinds and opens ReportActivity
 * dated with the backup's date. It adds no action extras, so the report only offers finish.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.evrotia.go.backup.pro.data.AppRestoreEntry;
import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.OperationListener;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.RestoreService;

/**
 * Restores the entries chosen on RestoreActivity in RestoreService and shows the progress, then
 * opens the result report. Laid out and driven like MergeProcessActivity.
 */
public class RestoreProcessActivity extends ProcessActivity {

	{
		// Set before onCreate, because the base class posts to both.
		handler = new RestoreProcessHandler(this);
		timeoutTask = new RestoreProcessFinishTask(this);
	}

	// The service itself; the engine's prompts (an app installer that has returned) are answered
	// through it.
	OperationListener listener;
	// The backup to restore; RestoreService restores this one.
	BackupRecord record;

	/**
	 * Read from should_restore_silently and copied into options.enabled.
	 */
	private boolean restoreSilently;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews(R.string.title_restoring, new RestoreProcessClickListener(this));

		isRoot = getIntent().getBooleanExtra("is_root", false);
		restoreSilently = getIntent().getBooleanExtra("should_restore_silently", false);
		// -1 is used when record_id is absent. A lookup that finds nothing leaves record null, and
		// startProcess then sends 4100.
		record = BackupManager.getInstance().findBackupById(getIntent().getLongExtra("record_id", -1));

		startProcess();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the system's app installer lets the waiting app entry go on.
		if (running && listener != null) {
			listener.onOperation(0, 0, null);
		}
	}

	/**
	 * Binds RestoreService once; it then restores the record's selected entries. Once started,
	 * the button asks to stop instead.
	 */
	final void startProcess() {
		// As in BackupProcessActivity, a repeated call becomes a stop request instead of a second
		// bind.
		if (bound || serviceConnection != null) {
			requestStop();
			return;
		}
		if (record == null) {
			handler.sendEmptyMessage(4100);
			return;
		}
		AppRestoreOptions options = new AppRestoreOptions();
		options.path = record.getBackupDir();
		options.selected = true;
		options.overwrite = true;
		// Silent install, and app data along with the APK, need root.
		options.enabled = restoreSilently;
		// Example: isRoot true gives APP_DATA, and false gives APP.
		options.restoreType = isRoot ? AppRestoreEntry.AppRestoreType.APP_DATA : AppRestoreEntry.AppRestoreType.APP;

		// Set before binding, so a stop request during the bind shows the confirmation.
		running = true;
		serviceConnection = new RestoreProcessServiceConnection(this, options);
		bindService(new Intent(this, RestoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	final void requestStop() {
		if (running) {
			// The task is held while the user decides.
			if (service != null && !service.isTaskRunning()) {
				service.resumeTask();
			}
			// Built once and reused. Unlike the backup dialog, its negative button sends a message
			// instead of calling a listener.
			if (stopDialog == null) {
				stopDialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.stat_notify_error)
						.setTitle(R.string.title_stop_restore).setMessage(R.string.msg_stop_restore)
						.setPositiveButton(R.string.sure, new RestoreProcessConfirmStopListener(this))
						.setCancelable(false).create();
				// Cancel sends 4105, which lets the held task go on.
				((AlertDialog) stopDialog).setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel), handler.obtainMessage(4105));
			}
			// Keeps a repeated request from showing the dialog twice.
			if (!stopDialog.isShowing()) {
				stopDialog.show();
			}
		} else {
			// While not running, the screen simply closes.
			finish();
		}
	}

	final void stopProcess() {
		stop();
	}

	final void prepareRestore() {
		operationDesc.setText(R.string.msg_preparing);
	}

	final void showError() {
		new AlertDialog.Builder(this).setTitle(R.string.attention)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.msg_no_backup_record)
				.setPositiveButton(R.string.ok, new RestoreProcessStopListener(this))
				.setOnCancelListener(new RestoreProcessCancelListener(this)).show();
	}

	/**
	 * Unbinds and opens the report.
	 */
	final void showResult() {
		// After finish() this returns false, so a second call opens no second report.
		if (!endProcess()) {
			return;
		}
		// A null record dates the report now.
		startActivity(reportIntent(R.string.title_restore_result_report, record != null ? record.getDate() : null));
		finish();
	}

	// ProgressCallback, called by the service on the engine thread

	@Override
	public void onUpdate(Object progress, Object data) {
		// Only message 4101 with arg1 set to 1 is sent. progress and data are dropped.
		Message.obtain(handler, 4101, 1, 0).sendToTarget();
	}

	@Override
	public void onEntryDone(boolean success, Object results, Object cancelled) {
		// Stored before the finish task is posted, so that task sees the final outcome.
		keepResult(success, results);
		handler.post(new RestoreProcessFinishTask(this));
	}
}
