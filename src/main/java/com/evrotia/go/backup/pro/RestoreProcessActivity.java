package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.backup.pro.data.AppRestoreEntry;
import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.OperationListener;
import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.ForegroundWorkerService;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.model.RestoreService;

/**
 * Restores the entries chosen on RestoreActivity in RestoreService and shows the progress, then
 * opens the result report. Laid out and driven like MergeProcessActivity.
 */
public class RestoreProcessActivity extends BaseActivity implements ProgressCallback {

	Handler handler = new RestoreProcessHandler(this);
	/**
	 * Guards the finish task against the stop timeout.
	 */
	final Object lock = new byte[0];

	boolean running;
	boolean prepared;
	boolean bound;
	ForegroundWorkerService service;
	// The service itself; the engine's prompts (an app installer that has returned) are answered
	// through it.
	OperationListener listener;
	// The backup to restore; RestoreService restores this one.
	BackupRecord record;

	private RestoreProcessServiceConnection serviceConnection;

	private boolean isRoot;
	private boolean restoreSilently;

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
	private Runnable timeoutTask = new RestoreProcessFinishTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		isRoot = getIntent().getBooleanExtra("is_root", false);
		restoreSilently = getIntent().getBooleanExtra("should_restore_silently", false);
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

	private void initViews() {
		setContentView(R.layout.layout_backup_restore_process);

		((TextView) findViewById(R.id.title)).setText(R.string.title_restoring);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress);
		operationDesc = (TextView) findViewById(R.id.operation_desc);

		operateButton = (Button) findViewById(R.id.operate_button);
		operateButton.setText(R.string.btn_stop);
		operateButton.setOnClickListener(new RestoreProcessClickListener(this));
	}

	/**
	 * Back is ignored, so leaving goes through the on-screen button.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Binds RestoreService once; it then restores the record's selected entries. Once started,
	 * the button asks to stop instead.
	 */
	final void startProcess() {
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
		options.restoreType = isRoot ? AppRestoreEntry.AppRestoreType.APP_DATA : AppRestoreEntry.AppRestoreType.APP;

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
			if (!stopDialog.isShowing()) {
				stopDialog.show();
			}
		} else {
			finish();
		}
	}

	final void stopProcess() {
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

	final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Unbinds and opens the report.
	 */
	final void showResult() {
		handler.removeCallbacks(timeoutTask);
		if (stoppingDialog != null && stoppingDialog.isShowing()) {
			stoppingDialog.dismiss();
		}
		if (isFinishing()) {
			return;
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
		intent.putExtra("extra_title", getString(R.string.title_restore_result_report));
		intent.putExtra("extra_enable_back_key", true);
		long date = System.currentTimeMillis();
		if (record != null && record.getDate() != null) {
			date = record.getDate().getTime();
		}
		intent.putExtra("extra_date", date);
		intent.putExtra("extra_positive_btn_text", getString(R.string.finish));
		if (!succeeded) {
			intent.putExtra("extra_messages", results);
		}
		startActivity(intent);
		finish();
	}

	// ProgressCallback, called by the service on the engine thread

	@Override
	public void onUpdate(Object progress, Object data) {
		Message.obtain(handler, 4101, 1, 0).sendToTarget();
	}

	@Override
	public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
		Message.obtain(handler, 4099, (Integer) progress, 0, entry).sendToTarget();
	}

	@Override
	public void onEntryDone(boolean success, Object results, Object cancelled) {
		succeeded = success;
		if (results instanceof ResultBean[]) {
			this.results = (ResultBean[]) results;
		}
		handler.post(new RestoreProcessFinishTask(this));
	}
}
