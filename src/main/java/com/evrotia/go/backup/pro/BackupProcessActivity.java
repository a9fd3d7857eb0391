package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.backup.pro.data.AppBackupEntry;
import com.evrotia.go.backup.pro.data.AppBackupTypeEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupRecord2;
import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.BackupService;
import com.evrotia.go.backup.pro.model.ForegroundWorkerService;
import com.evrotia.go.backup.pro.model.ProgressCallback;

/**
 * Runs the backup chosen on BackupActivity in BackupService and shows its progress, then opens
 * the result report. Laid out and driven like MergeProcessActivity.
 */
public class BackupProcessActivity extends BaseActivity implements ProgressCallback {

	Handler handler = new BackupProcessHandler(this);
	/**
	 * Guards the finish task against the stop timeout.
	 */
	final Object lock = new byte[0];

	boolean running;
	boolean prepared;
	boolean bound;
	ForegroundWorkerService service;
	// The record built by BackupActivity's scan; BackupService backs up this one.
	BackupRecord2 record;

	private BackupProcessServiceConnection serviceConnection;

	private boolean isRoot;
	private boolean shouldBackupAppData;

	private TextView operationDesc;
	private TextView progressText;
	private ProgressBar progressBar;
	private Button operateButton;

	private int progress;
	private String status;

	private boolean succeeded;
	private ResultBean[] results;

	private Dialog stopDialog;
	private Dialog stoppingDialog;
	private Runnable timeoutTask = new BackupProcessFinishTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		isRoot = getIntent().getBooleanExtra("is_root", false);
		shouldBackupAppData = getIntent().getBooleanExtra("should_backup_app_data", false);
		record = BackupManager.getInstance().getCurrentTask();

		startBackup();
	}

	private void initViews() {
		setContentView(R.layout.layout_backup_restore_process);

		((TextView) findViewById(R.id.title)).setText(R.string.title_backing_up);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress);
		operationDesc = (TextView) findViewById(R.id.operation_desc);

		operateButton = (Button) findViewById(R.id.operate_button);
		operateButton.setText(R.string.btn_stop);
		operateButton.setOnClickListener(new BackupProcessClickListener(this));
	}

	/**
	 * Back is ignored, so leaving goes through the on-screen button.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Binds BackupService once; it then backs up the record. Once started, the button asks to
	 * stop instead.
	 */
	final void startBackup() {
		if (bound || serviceConnection != null) {
			requestStop();
			return;
		}
		if (record == null) {
			handler.sendEmptyMessage(4100);
			return;
		}
		AppBackupTypeEntry options = new AppBackupTypeEntry();
		options.useRoot = isRoot;
		// With root and the app data setting, app data is backed up along with the APK.
		options.backupType = (isRoot && shouldBackupAppData) ? AppBackupEntry.AppBackupType.APK_DATA
				: AppBackupEntry.AppBackupType.APK;
		options.backupPath = record.getBackupPath();

		running = true;
		serviceConnection = new BackupProcessServiceConnection(this, options);
		bindService(new Intent(this, BackupService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	final void requestStop() {
		if (running) {
			// The task is held while the user decides.
			if (service != null && !service.isTaskRunning()) {
				service.resumeTask();
			}
			if (stopDialog == null) {
				stopDialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.stat_notify_error)
						.setTitle(R.string.title_stop_backup).setMessage(R.string.msg_stop_backup)
						.setPositiveButton(R.string.sure, new BackupProcessConfirmListener(this))
						.setNegativeButton(R.string.cancel, new BackupProcessDismissListener(this))
						.setCancelable(false).create();
			}
			if (!stopDialog.isShowing()) {
				stopDialog.show();
			}
		} else {
			finish();
		}
	}

	final void stopBackup() {
		if (stoppingDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setTitle(R.string.dialog_title_stopping);
			dialog.setMessage(getString(R.string.msg_stopping_operation));
			dialog.setIndeterminate(true);
			stoppingDialog = dialog;
		}
		stoppingDialog.show();
		if (service != null) {
			if (service.isTaskRunning()) {
				service.cancelTask();
			}
			service.pauseTask();
		}
		// After 45 s the report opens anyway, unless the engine has finished first.
		handler.postDelayed(timeoutTask, 45000);
	}

	final void refreshView() {
		operateButton.setEnabled(false);
	}

	/**
	 * Lets a held task go on, then redraws the bar and text from the last progress.
	 */
	final void updateProgress() {
		if (service != null && service.isTaskRunning()) {
			service.cancelTask();
		}
		progressBar.setProgress(progress);
		progressText.setText(getString(R.string.progress_format, String.valueOf(progress)));
		operationDesc.setText(status != null ? status : "");
	}

	final void resetProgress() {
		progress = 0;
		status = null;
		progressBar.setProgress(0);
		progressText.setText("");
		operationDesc.setText("");
	}

	final void onProgress(int progress, Object desc) {
		this.progress = progress;
		this.status = desc != null ? desc.toString() : null;
		progressBar.setProgress(progress);
		progressText.setText(getString(R.string.progress_format, String.valueOf(progress)));
		operationDesc.setText(status != null ? status : "");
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

	final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Adds the new backup to the list, unbinds and opens the report. A failed backup's report
	 * offers to keep what was backed up or to discard the backup.
	 */
	final void finishBackup() {
		handler.removeCallbacks(timeoutTask);
		if (stoppingDialog != null && stoppingDialog.isShowing()) {
			stoppingDialog.dismiss();
		}
		if (isFinishing()) {
			return;
		}
		BackupRecord backup = null;
		if (record != null) {
			backup = new BackupRecord(this, record.getBackupPath());
			BackupManager.getInstance().addBackup(backup);
		}
		if (bound) {
			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bound = false;
		}

		Intent intent = new Intent(this, ReportActivity.class);
		intent.putExtra("extra_result", succeeded);
		intent.putExtra("extra_title", getString(R.string.title_backup_result_report));
		intent.putExtra("extra_enable_back_key", true);
		long backupDate = System.currentTimeMillis();
		if (backup != null && backup.getDate() != null) {
			backupDate = backup.getDate().getTime();
		}
		intent.putExtra("extra_date", backupDate);
		intent.putExtra("extra_positive_btn_text", getString(R.string.finish));
		if (!succeeded) {
			intent.putExtra("extra_messages", results);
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
		Message.obtain(handler, 4102, 1, 0).sendToTarget();
	}

	@Override
	public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
		Message.obtain(handler, 4099, (Integer) progress, 0, entry).sendToTarget();
	}

	@Override
	public void onEntryDone(boolean success, Object results, Object confirm) {
		succeeded = success;
		if (results instanceof ResultBean[]) {
			this.results = (ResultBean[]) results;
		}
		handler.post(new BackupProcessFinishTask(this));
	}
}
