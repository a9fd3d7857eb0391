/*
 * Screen that shows a merge run by MergeService and reports its result. Creation binds the service
 * through MergeServiceConnection unless saved state says a run has already started; the started
 * and completed flags are carried through the state bundle so a recreated screen does not bind
 * again. Progress callbacks are forwarded with runOnUiThread to update the bar and text.
 * onEntryDone stores the record and results, posts a notification, adds the record to
 * BackupManager, schedules finishTask and opens ReportActivity, deferring the report to onResume
 * when the screen is not visible.
 */
package com.evrotia.go.backup.pro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.ForegroundWorkerService;
import com.evrotia.go.backup.pro.model.MergeService;
import com.evrotia.go.backup.pro.model.ProgressCallback;

/**
 * 显示合并进度的界面
 */
public class MergeProcessActivity extends BaseActivity implements ProgressCallback {

	private Handler handler = new Handler();
	/**
	 * Used only as the monitor around removing the timeout in onEntryDone.
	 */
	Object lock = new byte[0];

	boolean bound;
	private ServiceConnection serviceConnection;
	ForegroundWorkerService workerService;

	private BackupRecord backupRecord;

	private TextView operationDesc;
	private TextView progressText;
	private ProgressBar progressBar;

	private boolean started;
	private boolean completed;
	private boolean visible;

	private NotificationManager notificationManager;

	/**
	 * Copied from onEntryDone and passed to the report as extra_result.
	 */
	boolean succeeded = false;
	private ResultBean[] resultBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// Reset before restoreState so a fresh launch starts as not started and not completed.
		started = false;
		completed = false;

		restoreState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		visible = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the report for a merge that ended while the screen was hidden; visible is already
		// true here because onStart runs before onResume.
		if (started && completed) {
			openResultReport();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		visible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelResultNotification();
		// A screen destroyed while the merge runs, e.g. on rotation, releases its binding too.
		unbindMergeService();
	}

	private void initViews() {
		setContentView(R.layout.layout_backup_restore_process);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		((TextView) findViewById(R.id.title)).setText(R.string.title_merging);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress);
		operationDesc = (TextView) findViewById(R.id.operation_desc);

		Button button = (Button) findViewById(R.id.operate_button);
		button.setText(R.string.btn_stop_merge);
		button.setOnClickListener(new MergeStopClickListener(this));
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			started = savedInstanceState.getBoolean("key_start", false);
			completed = savedInstanceState.getBoolean("key_complete", false);
		}
		// Binding happens only when no run has started, so a recreated screen keeps its saved
		// flags and does not bind again.
		if (!started) {
			bindMergeService();
		}
	}

	/**
	 * Back does nothing, so the stop button is the only way to leave while merging.
	 */
	@Override
	public void onBackPressed() {
		// block back press event
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("key_start", started);
		outState.putBoolean("key_complete", completed);
	}

	private void bindMergeService() {
		// Any earlier connection is released first so only one binding is held.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}

		// Set before binding, so a state save during the bind already records the start.
		started = true;
		serviceConnection = new MergeServiceConnection(this);

		Intent intent = new Intent(MergeProcessActivity.this, MergeService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	final void requestExit() {
		// While the merge is unfinished, a service whose task is not running is resumed first and
		// then the stop dialog asks for confirmation; after completion, or before the start, the
		// screen just closes.
		if (started && !completed) {
			if (workerService != null && !workerService.isTaskRunning()) {
				workerService.resumeTask();
			}
			showStopDialog();
		} else {
			finish();
		}
	}

	private Dialog stopDialog;

	private Dialog createStopDialog() {

		Dialog dialog = new AlertDialog.Builder(MergeProcessActivity.this)
				.setIcon(android.R.drawable.stat_notify_error)
				.setTitle(R.string.title_stop_merge).setMessage(R.string.msg_discard_merging)
				.setPositiveButton(R.string.sure, new MergeConfirmStopListener(this))
				.setNegativeButton(R.string.cancel, new MergeDismissListener(this))
				.setOnCancelListener(new MergeCancelListener(this)).create();
		// Touching outside does not close the dialog; back is routed to MergeCancelListener.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	private void showStopDialog() {
		// Built once, and never shown twice at the same time.
		if (stopDialog == null) {
			stopDialog = createStopDialog();
		}
		if (!stopDialog.isShowing()) {
			stopDialog.show();
		}
	}

	/**
	 * Synchronized on the activity, so two callers cannot both see the task running and cancel it
	 * together.
	 */
	final synchronized void cancelMerge() {
		if (workerService != null && workerService.isTaskRunning()) {
			workerService.cancelTask();
		}
	}

	private Dialog stoppingDialog;

	private void createStoppingDialog() {
		stoppingDialog = new ProgressDialog(this);
		((ProgressDialog) stoppingDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
		((ProgressDialog) stoppingDialog).setCancelable(false);
		((ProgressDialog) stoppingDialog).setTitle(R.string.dialog_title_stopping);
		((ProgressDialog) stoppingDialog).setMessage(getString(R.string.msg_stopping_operation));
		((ProgressDialog) stoppingDialog).setIndeterminate(true);
	}

	final void showStoppingDialog() {
		if (stoppingDialog == null) {
			createStoppingDialog();
		}
		if (!stoppingDialog.isShowing()) {
			stoppingDialog.show();
		}
	}

	final void dismissStoppingDialog() {
		if (stoppingDialog != null && stoppingDialog.isShowing()) {
			stoppingDialog.dismiss();
		}
	}

	private Runnable timeoutTask = new MergeFinishRunnable(this);
	private Runnable finishTask = new MergeUnbindRunnable(this);

	/**
	 * Cancels a running task, then always pauses it, and arms timeoutTask to run after 45000 ms;
	 * onEntryDone removes it, so the timeout fires only if no completion arrives within that time.
	 */
	final void abortMerge() {
		if (workerService != null) {
			if (workerService.isTaskRunning()) {
				workerService.cancelTask();
			}
			workerService.pauseTask();
		}

		handler.postDelayed(timeoutTask, 45000);
	}

	final void unbindMergeService() {
		if (bound) {
			try {
				// Failures from unbindService are printed and ignored, and bound is reset either
				// way, so a second call does nothing.
				unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bound = false;
		}
	}

	private Notification buildResultNotification() {
		// API 11 and later use Notification.Builder; older versions fill a RemoteViews layout by
		// hand.
		if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			return buildModernNotification();
		} else {
			return buildLegacyNotification();
		}
	}
	
	private Notification buildLegacyNotification() {
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.layout_backup_restore_result_notification);
		views.setTextViewText(R.id.title, getString(R.string.msg_merge_finished));
		// The result view is hidden, leaving only the finished title.
		views.setViewVisibility(R.id.result, View.GONE);
		notification.contentView = views;
		Intent intent = new Intent(this, MergeProcessActivity.class);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		// Tapping opens this screen and removes the notification; vibration is turned off in both
		// the defaults and the pattern.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		notification.vibrate = null;
		return notification;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Notification buildModernNotification() {
		Notification.Builder builder = new Notification.Builder(MergeProcessActivity.this)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(getString(R.string.msg_merge_finished));
		Intent intent = new Intent(this, MergeProcessActivity.class);
		builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
		builder.setAutoCancel(true);
		return builder.getNotification();
	}

	private void postResultNotification() {
		if(notificationManager != null){
			// Uses the same id as cancelResultNotification, so onDestroy removes this
			// notification.
			notificationManager.notify(16724223, buildResultNotification());
		}
	}

	private void cancelResultNotification() {
		if(notificationManager != null){
			notificationManager.cancel(16724223);
		}
	}

	private void openResultReport() {
		// When the screen is hidden nothing happens here; completed stays true and onResume opens
		// the report later.
		if (visible) {

			Intent intent = new Intent(this, ReportActivity.class);
			intent.putExtra("extra_result", succeeded);
			intent.putExtra("extra_title", getString(R.string.title_merge_result_report));
			intent.putExtra("extra_enable_back_key", true);
			
			// The date falls back to the current time when there is no record or the record has no
			// date.
			long backupDate = System.currentTimeMillis();
			if(backupRecord != null && backupRecord.getDate() != null){
				backupDate = backupRecord.getDate().getTime();
			}
			intent.putExtra("extra_date", backupDate);

			intent.putExtra("extra_positive_btn_text", getString(R.string.finish));
			// Result messages are attached only for a failed merge.
			if (!succeeded) {
				intent.putExtra("extra_messages", resultBeans);
			}
			startActivity(intent);

			finish();
		}
	}

	/**
	 * 更新操作描述
	 *
	 * @param desc
	 *            操作描述
	 */
	void updateOperationDesc(String desc) {
		if (operationDesc != null) {
			operationDesc.setText(desc);
		}
	}

	void updateProgress(int progress, Object desc) {
		// The bar and percent text change only when the value differs; the description is set on
		// every call, with null shown as empty.
		if (progressBar != null && progressBar.getProgress() != progress) {
			progressBar.setProgress(progress);
			if (progressText != null) {
				progressText.setText(getString(R.string.progress_format, String.valueOf(progress)));
			}
		}
		updateOperationDesc(desc != null ? desc.toString() : "");
	}

	// ProgressCallback

	@Override
	public void onUpdate(Object progress, Object currentEntryDescription) {
		// Both arguments are ignored; only the preparing state is posted.
		runOnUiThread(new MergePreparingRunnable(this));
	}

	/**
	 * progress must be an Integer, or the cast throws before anything is posted; the index and
	 * total arguments are not used.
	 */
	@Override
	public void onEntryUpdate(Object progress, Object currentEntryDescription,
			Object currentEntryIndex, Object totalEntrySize) {
		// 更新程度视图，需要在主线程中更新
		runOnUiThread(new MergeProgressRunnable(this, (Integer) progress, currentEntryDescription));
	}

	@Override
	public void onEntryDone(boolean succeeded, Object record, Object result) {
		synchronized (lock) {
			// Cancels the pending abort timeout so it does not fire once a result has arrived.
			handler.removeCallbacks(timeoutTask);
		}
		// A record of another type leaves backupRecord unchanged, and that value is still added
		// below.
		if (record instanceof BackupRecord) {
			backupRecord = (BackupRecord) record;
		}
		if (result instanceof ResultBean[]) {
			resultBeans = (ResultBean[]) result;
		}
		// The notification is posted before the report is attempted, so it is still there when the
		// screen is hidden.
		postResultNotification();
		BackupManager backupManager = BackupManager.getInstance();
		backupManager.addBackup(backupRecord);
		// finishTask runs later on this handler's thread, after onEntryDone returns.
		handler.post(finishTask);

		// Both flags are set before openResultReport reads them; if the screen is hidden,
		// completed lets onResume open the report later.
		this.succeeded = succeeded;

		completed = true;

		openResultReport();
	}
}
