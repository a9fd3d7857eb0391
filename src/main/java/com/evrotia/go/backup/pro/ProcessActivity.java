/*
 * Base for the backup and restore progress screens. A subclass sets handler and timeoutTask in its
 * instance initializer, calls initViews in onCreate and then binds its service. ProgressCallback
 * calls come in on the engine thread and are turned into handler messages, which lead to
 * onProgress and, at the end, to endProcess and reportIntent. stop and the finish path meet at
 * timeoutTask: stop schedules it and endProcess removes it.
 */
package com.evrotia.go.backup.pro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.model.ForegroundWorkerService;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.util.Date;

/**
 * The progress screen that BackupProcessActivity and RestoreProcessActivity share: it shows the
 * service's progress, stops it on request and leads to the result report.
 */
abstract class ProcessActivity extends BaseActivity implements ProgressCallback {

	/**
	 * Set by the subclass before onCreate. Every engine-thread callback reaches the UI thread
	 * through it.
	 */
	Handler handler;
	/**
	 * Guards the finish task against the stop timeout.
	 */
	final Object lock = new byte[0];

	/**
	 * Set true when a subclass starts binding. requestStop uses it to choose between confirming
	 * and closing.
	 */
	boolean running;
	boolean prepared;
	/**
	 * Cleared by endProcess after unbinding. Together with serviceConnection it tells a subclass
	 * that a start has already happened.
	 */
	boolean bound;
	/**
	 * Null until the connection delivers it, so every use checks for null.
	 */
	ForegroundWorkerService service;

	ServiceConnection serviceConnection;

	boolean isRoot;

	TextView operationDesc;
	private TextView progressText;
	private ProgressBar progressBar;
	private Button operateButton;

	private int progress;
	private String status;

	boolean succeeded;
	/**
	 * Per-entry outcomes from the engine. They go to the report only on failure.
	 */
	ResultBean[] results;

	Dialog stopDialog;
	private Dialog stoppingDialog;
	Runnable timeoutTask;

	/**
	 * Must be called after super.onCreate and before any progress update, because it sets the
	 * content view and the fields the update methods write to.
	 */
	final void initViews(int title, View.OnClickListener listener) {
		setContentView(R.layout.layout_backup_restore_process);

		((TextView) findViewById(R.id.title)).setText(title);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress);
		operationDesc = (TextView) findViewById(R.id.operation_desc);

		operateButton = (Button) findViewById(R.id.operate_button);
		// The button always starts as stop. The listener passed in decides what a click means.
		operateButton.setText(R.string.btn_stop);
		operateButton.setOnClickListener(listener);
	}

	/**
	 * Back is ignored, so leaving goes through the on-screen button.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Shows a spinner that cannot be cancelled, asks the service to end the task and arms the
	 * timeout. The report path is therefore reached even if the engine never calls back.
	 */
	final void stop() {
		// Built once and shown again on later stops.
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
		// Only disables the button, so neither a start nor a stop can be clicked again.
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

	/**
	 * Clears both the stored and the shown values. The text views go empty rather than showing 0.
	 */
	final void resetProgress() {
		progress = 0;
		status = null;
		progressBar.setProgress(0);
		progressText.setText("");
		operationDesc.setText("");
	}

	/**
	 * Stores the values so updateProgress can redraw them later, and must run on the UI thread.
	 * Example: progress 40 with desc "Copying" sets the bar to 40 and formats progress_format with
	 * "40".
	 */
	final void onProgress(int progress, Object desc) {
		this.progress = progress;
		// A null desc clears the description instead of printing "null".
		this.status = desc != null ? desc.toString() : null;
		progressBar.setProgress(progress);
		progressText.setText(getString(R.string.progress_format, String.valueOf(progress)));
		operationDesc.setText(status != null ? status : "");
	}

	final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Cancels the stop timeout and unbinds; false when the screen is already finishing.
	 */
	final boolean endProcess() {
		// Removed first, so a pending timeout cannot start the finish path again after this call.
		handler.removeCallbacks(timeoutTask);
		if (stoppingDialog != null && stoppingDialog.isShowing()) {
			stoppingDialog.dismiss();
		}
		// Checked after the dismiss, so a second call still hides the stopping dialog but reports
		// false.
		if (isFinishing()) {
			return false;
		}
		if (bound) {
			// unbindService throws IllegalArgumentException for a connection that is not
			// registered. That is printed, and bound is cleared anyway.
			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bound = false;
		}
		return true;
	}

	/**
	 * The report's intent with the result, titled title and dated date (now when null).
	 */
	final Intent reportIntent(int title, Date date) {
		Intent intent = new Intent(this, ReportActivity.class);
		intent.putExtra("extra_result", succeeded);
		intent.putExtra("extra_title", getString(title));
		intent.putExtra("extra_enable_back_key", true);
		// Example: a null date stores System.currentTimeMillis, so the report shows the time it
		// was opened.
		intent.putExtra("extra_date", date != null ? date.getTime() : System.currentTimeMillis());
		intent.putExtra("extra_positive_btn_text", getString(R.string.finish));
		if (!succeeded) {
			// Only on failure. A successful report gets no entry list, so ReportActivity leaves
			// its results null.
			intent.putExtra("extra_messages", results);
		}
		return intent;
	}

	// ProgressCallback, called by the service on the engine thread

	@Override
	public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
		// progress must be an Integer, since it is unboxed into arg1. The entry rides along as obj
		// of message 4099.
		Message.obtain(handler, 4099, (Integer) progress, 0, entry).sendToTarget();
	}

	/**
	 * Keeps the result for the report; the caller then posts its finish task.
	 */
	final void keepResult(boolean success, Object results) {
		succeeded = success;
		// Anything other than a ResultBean[], null included, leaves the earlier results in place.
		if (results instanceof ResultBean[]) {
			this.results = (ResultBean[]) results;
		}
	}
}
