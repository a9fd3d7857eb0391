package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupRecordWithEntries;
import com.evrotia.go.backup.pro.data.BaseBackupEntry;
import com.evrotia.go.backup.pro.data.RestoreRecord;
import com.evrotia.go.backup.pro.model.ServiceLocator;
import com.evrotia.go.backup.pro.model.backup.BackupRecordProvider;
import com.evrotia.go.backup.pro.model.restore.RestoreRecordProvider;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 显示备份,还原结果的Activity
 * 
 * 
 */
public class ResultReportActivity extends BaseActivity {
	
	private boolean fromResult = false; // 操作是否成功
	
	BackupRecord record;
	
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
	
	final Handler handler = new ResultReportHandler(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_result_report);
		
		readIntent();
		initViews();
		
		if (fromResult) {
			showSuccessView();
		} else {
			showFailureView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		handleStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		handleStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Backup records are released whenever the activity is destroyed, including when the
		// system ends it. closeAndRelease releases them earlier, before calling finish.
		if ((record instanceof BackupRecordWithEntries)) {
			((BackupRecordWithEntries) record).release();
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		if (titleView != null) {
			if (record instanceof BackupRecordWithEntries) {
				titleView.setText(R.string.title_backup_result_report);
			} else if (record instanceof RestoreRecord) {
				titleView.setText(R.string.title_restore_result_report);
			}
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
			}
			finishButton.setOnClickListener(new FinishClickListener(this));
		}
		
		operationsFrame = (ViewGroup) findViewById(R.id.operations_frame);
		saveButton = (Button) findViewById(R.id.save_btn);
		
		if (saveButton != null) {
			saveButton.setOnClickListener(new SaveClickListener(this));
		}
		
		discardButton = (Button) findViewById(R.id.discard_btn);
		
		if (discardButton != null) {
			discardButton.setOnClickListener(new DiscardClickListener(this));
		}
	}
	
	/**
	 * Reads the outcome and loads the record to report. Record type 1 loads the current backup
	 * record from its provider and ignores record_id. Type 2 looks up the restore record by
	 * record_id. Any other type, or a missing intent, leaves record null.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		record = null;
		if (intent != null) {
			fromResult = intent.getBooleanExtra("result", false);
			
			long id = intent.getLongExtra("record_id", -1);
			int type = intent.getIntExtra("record_type", -1);
			
			if (type == 1) {
				record = ((BackupRecordProvider) ServiceLocator
						.getInstance(this).getProviderRegistry(this).getProvider(4098)).getRecord();
			} else if (type == 2) {
				record = ((RestoreRecordProvider) ServiceLocator
						.getInstance(this).getProviderRegistry(this).getProvider(4097))
						.getRecord(id);
			}
		}
		// Only restore records can require a reboot. A backup record or a null record leaves this
		// false.
		needsReboot = (record instanceof RestoreRecord) ? ((RestoreRecord) record)
				.isRebootRequired() : false;

		// With no record there is nothing to report. finish() does not end onCreate, so initViews
		// and one of the show methods still run afterwards with a null record.
		if (record == null) {
			closeAndRelease();
		}
	}

	/**
	 * The adapter is set only once. A later call keeps the existing adapter.
	 */
	private void setupFailedReasonAdapter() {
		if (failedReasonList != null && failedReasonList.getAdapter() == null) {
			FailedReasonAdapter adapter = new FailedReasonAdapter(this, record);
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
		if (dateView != null && record != null) {
			dateView.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(record.getDate()));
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

		// A failed backup in which at least one entry still succeeded offers save or discard
		// instead of the finish button. If no entry succeeded, only finish is shown. A failed
		// restore always shows finish.
		if (record instanceof BackupRecordWithEntries) {
			if (isAllBackupSuccessful((BackupRecordWithEntries) record)) {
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
		} else if (record instanceof RestoreRecord) {
			if (finishFrame != null) {
				finishFrame.setVisibility(View.VISIBLE);
			}
			if (operationsFrame != null) {
				operationsFrame.setVisibility(View.GONE);
			}
		}

		setupFailedReasonAdapter();
	}
	
	final static int DIALOG_PROGRESS = 8193;

	/**
	 * Only backup records have background work here. The progress dialog cannot be cancelled, so
	 * it stays up until code dismisses it.
	 */
	final void startBackgroundTask() {
		if (record instanceof BackupRecordWithEntries) {
			showDialog(DIALOG_PROGRESS);
			new Thread(new BackgroundTaskRunnable(this)).start();
		}
	}
	
	// 只要有一项备份成功即返回true
	private boolean isAllBackupSuccessful(BackupRecordWithEntries record) {
		if (record == null) {
			return false;
		}
		List entries = record.getEntries();
		if (entries != null) {
			for (Object entry : entries) {
				if (((BaseBackupEntry) entry).getState() == BaseBackupEntry.BackupState.BACKUP_SUCCESSFUL) {
					return true;
				}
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
		return dialog;
	}
	
	private void showRebootDialog() {
		new AlertDialog.Builder(ResultReportActivity.this)
		.setTitle(R.string.attention)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.dialog_msg_reboot)
		.setPositiveButton(R.string.yes, new RebootConfirmListener(this))
		.setNegativeButton(R.string.no, new RebootCancelListener(this))
		.show();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while save and discard are visible, so the user has to pick one. A
		// restore that requires a reboot asks first instead of closing.
		if (operationsFrame != null && operationsFrame.getVisibility() == View.VISIBLE) {
			return;
		}
		
		if (needsReboot) {
			showRebootDialog();
			return;
		}
		
		closeAndRelease();
	}
	
	/**
	 * Releases the backup record before finish(), so its resources are freed before the activity
	 * goes away.
	 */
	final void closeAndRelease() {
		if ((record instanceof BackupRecordWithEntries)) {
			((BackupRecordWithEntries) record).release();
		}
		finish();
	}
}
