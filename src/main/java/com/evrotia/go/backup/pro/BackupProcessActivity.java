/*
 * Drives one backup run. onCreate reads the root and app-data flags, takes the current task from
 * BackupManager and calls startBackup, which binds BackupService with options built from that
 * record. Helper classes built with this activity carry the service's work back here: the
 * connection, the handler and the finish task. onUpdate and onEntryDone arrive on the engine
 * thread and are passed on to the handler. finishBackup then adds the backup to the list and opens
 * ReportActivity with the result and any follow-up actions. The shared state (running, bound,
 * service, stopDialog) lives in ProcessActivity.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.evrotia.go.backup.pro.data.AppBackupEntry;
import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.BackupService;

/**
 * Runs the backup chosen on BackupActivity in BackupService and shows its progress, then opens
 * the result report. Laid out and driven like MergeProcessActivity.
 */
public class BackupProcessActivity extends ProcessActivity {

	{
		// The instance initializer runs before onCreate, so the handler and the timeout task exist
		// before anything posts to them. stop() in the base class posts timeoutTask.
		handler = new BackupProcessHandler(this);
		timeoutTask = new BackupProcessFinishTask(this);
	}

	// The record built by BackupActivity's scan; BackupService backs up this one.
	BackupableRecord record;

	/**
	 * Read from the intent, default false. It only matters when isRoot is also true.
	 */
	private boolean shouldBackupAppData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews(R.string.title_backing_up, new BackupProcessClickListener(this));

		isRoot = getIntent().getBooleanExtra("is_root", false);
		shouldBackupAppData = getIntent().getBooleanExtra("should_backup_app_data", false);
		// Null when BackupManager has no current task. startBackup then sends message 4100 instead
		// of binding.
		record = BackupManager.getInstance().getCurrentTask();

		startBackup();
	}

	/**
	 * Binds BackupService once; it then backs up the record. Once started, the button asks to
	 * stop instead.
	 */
	final void startBackup() {
		// A connection already exists, so a repeated call becomes a stop request instead of a
		// second bind.
		if (bound || serviceConnection != null) {
			requestStop();
			return;
		}
		if (record == null) {
			handler.sendEmptyMessage(4100);
			return;
		}
		AppBackupOptions options = new AppBackupOptions();
		options.useRoot = isRoot;
		// With root and the app data setting, app data is backed up along with the APK.
		options.backupType = (isRoot && shouldBackupAppData) ? AppBackupEntry.AppBackupType.APK_DATA
				: AppBackupEntry.AppBackupType.APK;
		// The service writes to the record's own path. finishBackup later builds the BackupRecord
		// from the same path.
		options.backupPath = record.getBackupPath();

		// Set before binding, so that a stop request made while the bind is pending shows the
		// confirmation instead of finishing.
		running = true;
		// A non-null serviceConnection also marks that a start has already happened, for the guard
		// above.
		serviceConnection = new BackupProcessServiceConnection(this, options);
		bindService(new Intent(this, BackupService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	final void requestStop() {
		// While not running, a stop request simply closes the screen.
		if (running) {
			// The task is held while the user decides.
			if (service != null && !service.isTaskRunning()) {
				service.resumeTask();
			}
			// Built once and reused. setCancelable(false) forces the user to choose between the
			// confirm listener and the dismiss listener.
			if (stopDialog == null) {
				stopDialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.stat_notify_error)
						.setTitle(R.string.title_stop_backup).setMessage(R.string.msg_stop_backup)
						.setPositiveButton(R.string.sure, new BackupProcessConfirmListener(this))
						.setNegativeButton(R.string.cancel, new BackupProcessDismissListener(this))
						.setCancelable(false).create();
			}
			// Keeps a repeated request from showing the same dialog twice.
			if (!stopDialog.isShowing()) {
				stopDialog.show();
			}
		} else {
			finish();
		}
	}

	final void stopBackup() {
		stop();
	}

	final void prepareBackup() {
		operationDesc.setText(R.string.msg_preparing);
	}

	final void showError() {
		new AlertDialog.Builder(this).setTitle(R.string.attention)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.msg_no_backup_task)
				.setPositiveButton(R.string.ok, new BackupProcessStopListener(this))
				.setOnCancelListener(new BackupProcessCancelListener(this)).show();
	}

	final void showStatus(String status) {
		operationDesc.setText(status);
	}

	/**
	 * Unbinds, adds the new backup to the list and opens the report. A failed backup's report
	 * offers to keep what was backed up or to discard the backup.
	 */
	final void finishBackup() {
		// Once finish() has run, endProcess returns false, so a second call opens no second
		// report.
		if (!endProcess()) {
			return;
		}
		BackupRecord backup = null;
		// Without a record, no backup is added and the date passed on is null, which reportIntent
		// turns into the current time.
		if (record != null) {
			backup = new BackupRecord(this, record.getBackupPath());
			BackupManager.getInstance().addBackup(backup);
		}

		Intent intent = reportIntent(R.string.title_backup_result_report, backup != null ? backup.getDate() : null);
		// On failure the save action releases the current task, and discard deletes the new backup
		// by id. With no backup there is no discard action, so ReportActivity shows only finish.
		if (!succeeded) {
			intent.putExtra("extra_positive_action", new ParcelableAction.ReleaseBackupableRecordAction());
			if (backup != null) {
				intent.putExtra("extra_negative_action", new ParcelableAction.DeleteRecordAction(backup.getId()));
			}
		}
		startActivity(intent);
		finish();
	}

	// ProgressCallback, called by the service on the engine thread

	@Override
	public void onUpdate(Object progress, Object data) {
		// The progress values are dropped. The handler receives only message 4102 with arg1 set to
		// 1.
		Message.obtain(handler, 4102, 1, 0).sendToTarget();
	}

	@Override
	public void onEntryDone(boolean success, Object results, Object confirm) {
		// Stored before posting, so the finish task, running on the handler's thread, reads the
		// final succeeded and results.
		keepResult(success, results);
		handler.post(new BackupProcessFinishTask(this));
	}
}
