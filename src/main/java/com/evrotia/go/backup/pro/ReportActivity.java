/*
 * Everything reaches this screen through its Intent. readIntent fills the fields, initViews binds
 * the buttons and applies the reboot label, and onCreate picks the success or the failure layout.
 * The primary and secondary actions arrive as ParcelableAction objects and are held for the click
 * listener classes, which are built with this activity. showLoading, runInBackground and
 * updateView are available for running an action off the UI thread and then closing. Back handling
 * and button visibility read the same fields, so readIntent must come first.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.data.ResultBean;

import java.text.SimpleDateFormat;

/**
 * 显示备份,还原结果的Activity
 * 
 * 
 */
public class ReportActivity extends BaseActivity {
	
	private boolean succeeded = false; // 操作是否成功
	
	/**
	 * Null unless a failed run sent entries. isAnyBackupSuccessful treats null as no success.
	 */
	ResultBean[] results;
	
	// The actions behind the finish/save button and the discard button; null means just close.
	ParcelableAction primaryTask;
	ParcelableAction secondaryTask;
	
	private String title;
	/**
	 * Milliseconds since the epoch. It defaults to the moment readIntent runs.
	 */
	private long date;
	private String positiveButtonText;
	/**
	 * False makes back do nothing at all.
	 */
	private boolean backKeyEnabled = true;
	
	boolean needsReboot = false; // 是否是需要重启的还原操作

	private TextView titleView; // 标题栏

	private ViewGroup operationSuccessfulFrame;
	private TextView dateView;
	private ViewGroup finishFrame;
	private Button finishButton;
	private ListView failedReasonList;
	private ViewGroup operationsFrame;
	private Button saveButton;
	private Button discardButton;
	
	/**
	 * Created during construction on the UI thread, so the tasks updateView posts run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_result_report);
		
		// Must precede initViews, because the button label and needsReboot come from the intent.
		readIntent();
		initViews();
		
		if (succeeded) {
			showSuccessView();
		} else {
			showFailureView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		// Every view is null-checked, so a layout without one of them just skips it.
		if (titleView != null) {
			titleView.setText(title);
		}
		
		operationSuccessfulFrame = (ViewGroup) findViewById(R.id.operation_successful_frame);
		dateView = (TextView) findViewById(R.id.date);
		failedReasonList = (ListView) findViewById(R.id.failed_reason_report_frame);
		finishFrame = (ViewGroup) findViewById(R.id.finish_frame);
		finishButton = (Button) findViewById(R.id.finish_btn);

		// The same button turns into the reboot button when the restore requires one. The shared
		// listener decides what a click does.
		if (finishButton != null) {
			if (needsReboot) {
				finishButton.setText(getString(R.string.btn_reboot));
			} else if (positiveButtonText != null) {
				finishButton.setText(positiveButtonText);
			}
			finishButton.setOnClickListener(new ReportActionClickListener(this));
		}
		
		operationsFrame = (ViewGroup) findViewById(R.id.operations_frame);
		saveButton = (Button) findViewById(R.id.save_btn);
		
		if (saveButton != null) {
			// Save gets a listener of the same class as finish, built with the same activity.
			saveButton.setOnClickListener(new ReportActionClickListener(this));
		}
		
		discardButton = (Button) findViewById(R.id.discard_btn);
		
		if (discardButton != null) {
			// Discard has its own listener class, the only one separate from finish and save.
			discardButton.setOnClickListener(new ReportSecondaryClickListener(this));
		}
	}
	
	/**
	 * Reads the outcome, title, date, button text and per-entry results sent by the process
	 * screens, and the actions behind the buttons. A missing intent leaves the defaults.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		// Set first, so a missing extra_date, or a missing intent, falls back to now.
		date = System.currentTimeMillis();
		if (intent != null) {
			succeeded = intent.getBooleanExtra("extra_result", false);
			title = intent.getStringExtra("extra_title");
			backKeyEnabled = intent.getBooleanExtra("extra_enable_back_key", true);
			date = intent.getLongExtra("extra_date", date);
			positiveButtonText = intent.getStringExtra("extra_positive_btn_text");
			// A parceled array comes back as Parcelable[], so it is copied rather than cast.
			Parcelable[] messages = intent.getParcelableArrayExtra("extra_messages");
			if (messages != null) {
				results = new ResultBean[messages.length];
				// arraycopy checks each element's type at run time, so an element that is not a
				// ResultBean throws ArrayStoreException.
				System.arraycopy(messages, 0, results, 0, messages.length);
			}
			// Null when the extra is absent.
			primaryTask = intent.getParcelableExtra("extra_positive_action");
			secondaryTask = intent.getParcelableExtra("extra_negative_action");
		}
		// Only a reboot action makes the finish button a reboot button.
		needsReboot = primaryTask instanceof ParcelableAction.RebootAction;
	}

	/**
	 * The adapter is set only once. A later call keeps the existing adapter.
	 */
	private void setupFailedReasonAdapter() {
		if (failedReasonList != null && failedReasonList.getAdapter() == null) {
			ReportResultAdapter adapter = new ReportResultAdapter(this);
			failedReasonList.setAdapter(adapter);
		}
	}

	/**
	 * 显示成功
	 */
	private void showSuccessView() {
		if (operationSuccessfulFrame != null) {
			operationSuccessfulFrame.setVisibility(View.VISIBLE);
		}
		if (dateView != null) {
			// Two spaces separate date and time. SimpleDateFormat uses the default locale and time
			// zone and accepts the long as a Number.
			dateView.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(date));
		}
		if (failedReasonList != null) {
			failedReasonList.setVisibility(View.GONE);
		}
		if (finishFrame != null) {
			finishFrame.setVisibility(View.VISIBLE);
		}
		if (operationsFrame != null) {
			operationsFrame.setVisibility(View.GONE);
		}

		if (needsReboot) {// 显示重启信息
			// Unlike the other views it is not null-checked, so the layout must contain extra_info
			// whenever a reboot is needed.
			findViewById(R.id.extra_info).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示失败
	 */
	private void showFailureView() {
		if (operationSuccessfulFrame != null) {
			operationSuccessfulFrame.setVisibility(View.GONE);
		}
		if (failedReasonList != null) {
			failedReasonList.setVisibility(View.VISIBLE);
		}

		// A failed backup (the one report with a discard action) in which at least one entry still
		// succeeded offers save or discard instead of the finish button. If no entry succeeded,
		// only finish is shown. A failed restore or merge always shows finish.
		if (secondaryTask != null) {
			// Example: results {false, true} give true, so save and discard show. {false, false}
			// or null shows only finish.
			if (isAnyBackupSuccessful(results)) {
				if (finishFrame != null) {
					finishFrame.setVisibility(View.GONE);
				}
				if (operationsFrame != null) {
					operationsFrame.setVisibility(View.VISIBLE);
				}
			} else {
				// 显示完成按钮
				if (finishFrame != null) {
					finishFrame.setVisibility(View.VISIBLE);
				}
				if (operationsFrame != null) {
					operationsFrame.setVisibility(View.GONE);
				}
			}
		} else {
			if (finishFrame != null) {
				finishFrame.setVisibility(View.VISIBLE);
			}
			if (operationsFrame != null) {
				operationsFrame.setVisibility(View.GONE);
			}
		}

		// Runs in every failure branch, so the reason list is filled even when only finish is
		// shown.
		setupFailedReasonAdapter();
	}
	
	/**
	 * Id of the managed dialog that onCreateDialog builds and updateView removes.
	 */
	final static int DIALOG_PROGRESS = 8193;

	/**
	 * The progress dialog cannot be cancelled, so it stays up until updateView dismisses it.
	 */
	final void showLoading() {
		showDialog(DIALOG_PROGRESS);
	}

	final void runInBackground(Runnable task) {
		// No handle to the thread is kept, so the task cannot be cancelled. It has to reach the UI
		// thread by itself, as updateView does.
		new Thread(task).start();
	}

	/**
	 * The results stay as sent; the next screen reloads the backups in its onStart.
	 */
	final void loadResults() {
	}

	/**
	 * Called on the UI thread or from the background task: closes the progress dialog and the
	 * report on the UI thread.
	 */
	final void updateView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// removeDialog also drops the managed instance, so a later showLoading builds a
				// fresh one.
				removeDialog(DIALOG_PROGRESS);
				closeAndRelease();
			}
		});
	}
	
	// 只要有一项备份成功即返回true
	private boolean isAnyBackupSuccessful(ResultBean[] results) {
		if (results == null) {
			return false;
		}
		for (ResultBean result : results) {
			// Returns at the first success, so the order of the entries does not matter.
			if (result.success) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// This is a managed dialog: the activity builds it once for this id and reuses it on later
		// showDialog calls.
		if (id == DIALOG_PROGRESS) {
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setCancelable(false);
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setMessage(getString(R.string.msg_wait));
		}
		// Any other id returns null, which means there is no dialog for that id.
		return dialog;
	}
	
	private void showRebootDialog() {
		// Yes goes to ReportFinishListener and no to ReportDismissListener. Neither runs here.
		new AlertDialog.Builder(ReportActivity.this)
		.setTitle(R.string.attention)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.dialog_msg_reboot)
		.setPositiveButton(R.string.yes, new ReportFinishListener(this))
		.setNegativeButton(R.string.no, new ReportDismissListener(this))
		.show();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while save and discard are visible, so the user has to pick one, or when
		// the sender disabled it. A restore that requires a reboot asks first instead of closing.
		if (!backKeyEnabled || operationsFrame != null && operationsFrame.getVisibility() == View.VISIBLE) {
			return;
		}
		
		if (needsReboot) {
			showRebootDialog();
			return;
		}
		
		// No action runs on back; the screen only closes.
		closeAndRelease();
	}
	
	final void closeAndRelease() {
		// Both back and updateView close the screen through this method.
		finish();
	}
}
