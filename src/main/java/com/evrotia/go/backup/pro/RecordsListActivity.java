/*
 * Shows the device's backup records in a list and lets the user restore, export, delete or
 * smart-merge them. Each onStart and SD card mount rebuilds the list, putting this device's merged
 * record first and the regular backups after it. Screen updates are requested by sending numeric
 * message codes to a handler. Separate listener, runnable and thread classes receive this activity
 * and call back into its package-private methods, such as deleteRecordAt, exportRecord and
 * openMergeProcess. The merge tutorial appears until its result comes back under request code
 * 0x3001, which clears its preference flag.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.selfdef.ui.PinnedHeaderListView;
import com.evrotia.go.backup.pro.ui.RecordAdapterBase;
import com.evrotia.go.backup.pro.ui.RecordListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份记录列表
 */
public class RecordsListActivity extends BaseActivity {
	/* GUI */
	// 主内容布局
	ViewGroup mainLayout;
	// 备份记录列表适配器
	BaseAdapter adapter;
	// 删除按钮
	private ImageButton deleteButton;
	// 提示图标
	private ImageView promptImage;
	// 备份记录列表
	ListView listView;
	// 提示描述文字
	private TextView promptDesc;
	/* 数据 */
	// 配置存储
	private PreferenceStore prefs;
	// 备份记录管理器
	private BackupManager recordManager;
	/**
	 * Set by loadRecords to true only when the regular backup list is non-empty; this device's
	 * merged record alone does not count. confirmSmartMerge reads it to decide between a toast and
	 * the confirmation dialog.
	 */
	private boolean hasMergeableRecords;
	// 提示布局
	private ViewGroup promptLayout;
	// 智能合并按钮
	ImageButton smartMergeButton;
	// 上下文菜单选中项下标
	int selectedPosition = -1;
	/* 其他 */
	private Runnable showPromptRunnable = new RecordsListRestorePromptRunnable(
			this);
	/**
	 * Receives the numeric message codes sent from loadRecords, deleteRecordAt and
	 * onContextItemSelected, so list and screen updates go through the message queue.
	 */
	Handler handler = new RecordsListMessageHandler(this);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before showMergeTutorial, which posts its runnable on smartMergeButton, a field
		// that initViews assigns.
		initViews();
		prefs = PreferenceStore.getInstance();
		// 初始化备份管理器
		recordManager = BackupManager.getInstance();
		// Show tutorial for merging if necessary
		showMergeTutorial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here rather than in onCreate refreshes the list each time the screen comes
		// back, for example after the restore, batch delete or merge screens close.
		loadRecords();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		setContentView(R.layout.layout_backuped_records_list);
		smartMergeButton = (ImageButton) findViewById(R.id.smart_merge_btn);
		smartMergeButton
				.setOnClickListener(new RecordsListMergeClickListener(this));
		deleteButton = (ImageButton) findViewById(R.id.delete_btn);
		if (deleteButton != null) {
			deleteButton
					.setOnClickListener(new RecordsListBatchDeleteClickListener(this));
		}
		mainLayout = (ViewGroup) findViewById(R.id.main);
		promptLayout = (ViewGroup) findViewById(R.id.prompt);
		promptImage = (ImageView) findViewById(R.id.prompt_drawable);
		promptDesc = (TextView) findViewById(R.id.prompt_desc);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new RecordsListItemClickListener(this));
		registerForContextMenu(listView);
		adapter = new RecordListAdapter(this);
		if (listView != null) {
			listView.setAdapter(adapter);
			// The pinned header comes from the adapter's header view for position 0, so it matches
			// the first section's header.
			if (listView instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) listView)
						.setHeader(((RecordListAdapter) adapter).newHeaderView(
								this, listView, 0));
			}
		}
	}

	/**
	 * 加载备份记录列表
	 */
	private void loadRecords() {
		((RecordAdapterBase) adapter).clear();
		// A missing SD card only sends a message; loading continues and the list is still built
		// from whatever the manager returns.
		if (!isStorageReady()) {
			handler.sendEmptyMessage(4104);
		}
		List<BackupItem> records = new ArrayList<BackupItem>();
		// The merged record found for this device is added first, so it comes before all regular
		// backups in the list.
		BackupItem bean = findMatchingRecord();
		if (bean != null) {
			records.add(bean);
		}
		List<BackupItem> backups = recordManager.getBackups();

		if (backups != null && backups.size() > 0) {
			records.addAll(backups);
		}

		// Computed from the regular backups only, before the merged record's presence is
		// considered.
		hasMergeableRecords = backups != null && backups.size() > 0;

		// records is created locally and is never null; only the size check matters. An empty
		// result sends a different message code than a filled one.
		if (records != null && records.size() > 0) {
			((RecordAdapterBase) adapter).addRecords(records);
			handler.sendEmptyMessage(4100);
		} else {
			handler.sendEmptyMessage(4105);
		}
		// Sent after both branches, so it goes out whether or not any records were found.
		handler.sendEmptyMessage(4102);
	}

	/**
	 * Show tutorial for merging if necessary
	 */
	private void showMergeTutorial() {
		// The flag defaults to true and stays true until onActivityResult handles request code
		// 0x3001.
		if (prefs.getBoolean2(this, "key_tutorial_merge_show", true)) {
			Runnable runnable = new RecordsListTutorialRunnable(this);
			// Posting on the button with an 800 ms delay runs the tutorial on the UI thread after
			// the layout has had time to settle.
			smartMergeButton.postDelayed(runnable, 800L);
		}
	}

	/**
	 * 寻找本设备的合并备份记录
	 * 
	 * @return 本设备合并备份记录
	 */
	private BackupItem findMatchingRecord() {
		List<BackupItem> records = recordManager.getMergedBackups();
		String dir = AppUtils.getCurrentDeviceBackupDir();
		if (records != null && records.size() > 0) {
			for (BackupItem bean : records) {
				// Matches by directory prefix and returns the first hit, so a merged backup whose
				// directory sits inside the current device's backup directory counts. Every item
				// in the merged list is assumed to be a BackupRecord.
				if (((BackupRecord) bean).getBackupDir().startsWith(dir)) {
					return bean;
				}
			}
		}
		return null;
	}

	final void updatePromptFlags() {
		Adapter adapter = listView.getAdapter();
		PreferenceStore prefs = PreferenceStore.getInstance();
		if (adapter != null && !adapter.isEmpty()) {
			// More than one entry marks both prompts as shown. Exactly one entry posts the restore
			// prompt, but only while has_shown_restore_prompt is still false.
			if (adapter.getCount() > 1) {
				prefs.putBoolean2(this, "has_shown_backup_prompt", true);
				prefs.putBoolean2(this, "has_shown_restore_prompt", true);
			} else if (adapter.getCount() == 1) {
				if (!prefs.getBoolean2(this, "has_shown_restore_prompt",
						false)) {
					if (mainLayout != null) {
						mainLayout.post(showPromptRunnable);
					}
				}
			}
		}
	}

	/**
	 * 判断SD卡是否可用
	 * 
	 * @return true if SD card is ready; false if not.
	 */
	private boolean isStorageReady() {
		return AppUtils.isSdCardMounted();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.dialog_title_operation);
		getMenuInflater().inflate(R.menu.backuped_records_list_context_menu,
				menu);
		// 根据备份内容移除菜单项
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			long recordId = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
			// For a non-positive id no lookup happens, and both export items stay in the menu.
			if (recordId > 0) {
				BackupRecord bean = recordManager.findBackupById(recordId);
				if (bean != null) {
					if (!bean.containsContacts()) {
						menu.removeItem(R.id.operation_export_contacts);
					}
					if (!bean.containsSms()) {
						menu.removeItem(R.id.operation_export_sms);
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast assumes the menu was opened from the registered list view, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.operation_restore:
			startRestore(menuInfo.id);
			consumed = true;
			break;
		case R.id.operation_export_contacts:
		case R.id.operation_export_sms:
			confirmExport(menuInfo.id, item.getItemId());
			consumed = true;
			break;
		case R.id.operation_delete:
			// Delete does not act right away. The list position travels as arg1, with arg2 set to
			// -1, to the handler.
			Message.obtain(handler, 4106, menuInfo.position, -1).sendToTarget();
			consumed = true;
			break;
		default:
			consumed = super.onContextItemSelected(item);
			break;
		}
		return consumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The flag is cleared whatever the result, so the tutorial is shown at most once. Smart
		// merge is offered only when the result reports a click through key_spotlight_click.
		if (requestCode == 0x3001) {
			prefs.putBoolean2(this, "key_tutorial_merge_show", false);

			if (data != null
					&& data.getBooleanExtra("key_spotlight_click", false)) {
				confirmSmartMerge();
			}
		}
	}

	/**
	 * 根据备份记录Id及操作类型执行导出操作
	 * 
	 * @param id
	 *            备份记录Id
	 * @param operation
	 *            导出类型 (ex. 导出联系人， 导出短信等)
	 * @return 导出结果
	 */
	boolean exportRecord(long id, int operation) {
		boolean result = false;
		// Returns false without exporting when the id is not positive, the record is not found, or
		// the operation is neither export type.
		if (id > 0) {
			BackupRecord bean = recordManager.findBackupById(id);
			if (bean != null) {
				String name = null;
				if (operation == R.id.operation_export_contacts) {
					name = buildExportFileName(bean, operation);
					result = bean.exportContacts(this, name);
				} else if (operation == R.id.operation_export_sms) {
					name = buildExportFileName(bean, operation);
					result = bean.exportSms(this, name);
				}
			}

		}
		return result;
	}

	/**
	 * 导出项目，导出文件名生成规则
	 * 
	 * @param bean
	 *            BackupRecord
	 * @param operation
	 *            导出类型
	 * @return 导出文件名称
	 */
	private String buildExportFileName(BackupRecord bean, int operation) {
		String result = null;
		if (bean != null) {
			String date = null;
			// A new formatter is built on every call. The file name takes the shape
			// contacts_gobackup_yyyy-MM-dd_HH-mm-ss.vcf, or messages_gobackup_ with the same stamp
			// and .xml, so two records taken in the same second get the same name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			date = sdf.format(bean.getDate());
			if (operation == R.id.operation_export_contacts) {
				result = "contacts_gobackup_" + date + ".vcf";
			} else if (operation == R.id.operation_export_sms) {
				result = "messages_gobackup_" + date + ".xml";
			}
		}
		return result;
	}

	private void confirmExport(long id, int operation) {
		String message = null;

		// If the record is not found, message stays null and the dialog shows a title only. Its OK
		// listener still receives the same id and operation.
		BackupRecord bean = recordManager.findBackupById(id);
		if (bean != null) {
			String name = buildExportFileName(bean, operation);
			if (operation == R.id.operation_export_contacts) {
				message = getString(R.string.msg_export_contacts) + "\""
						+ "sdcard/" + name + "\"";
			} else if (operation == R.id.operation_export_sms) {
				message = getString(R.string.msg_export_sms) + "\""
						+ "sdcard/" + name + "\"";
			}
		}
		new AlertDialog.Builder(this).setTitle(R.string.title_confirm_export)
				.setMessage(message)
				.setPositiveButton(R.string.ok,
						new RecordsListExportDialogListener(this, id, operation))
				.setNegativeButton(R.string.cancel,
						new RecordsListCancelListener(this)).show();
	}

	final void startDeleteTask() {
		// The spinner dialog is shown on the UI thread before the background delete thread starts.
		showDialog(8195);
		new RecordsListDeleteThread(this).start();
	}
	
	/**
	 * Delete the record at the specified position in the list.
	 * 
	 * @param position
	 *            index of the record to be deleted in the list
	 * @return always false
	 */
	boolean deleteRecordAt(int position) {
		if (adapter != null && !adapter.isEmpty()) {
			((RecordListAdapter) adapter).setNotifyEnabled(false);
			BackupItem bean = ((RecordAdapterBase) adapter).getRecord(position);
			((RecordListAdapter) adapter).setNotifyEnabled(true);
			if (bean instanceof BackupRecord) {
				// Only BackupRecord items are deleted through the manager. Other BackupItem types
				// skip the delete, but message 4103 is still sent for a non-empty adapter.
				recordManager.deleteBackup((BackupRecord) bean);
				handler.sendEmptyMessage(4109);
			}
			handler.sendEmptyMessage(4103);
		}
		// Always false, whether or not anything was deleted.
		return false;
	}

	/**
	 * Opens the restore screen, passing the record id as intent extra with
	 * key "record_id".
	 * 
	 * @param id
	 *            The record id
	 */
	void startRestore(long id) {
		if (isStorageReady()) {
			Intent intent = new Intent(this, RestoreActivity.class);
			// RestoreActivity receives the record id as a long extra under "record_id".
			intent.putExtra("record_id", id);
			startActivity(intent);
		} else {
			showToast(null);
		}
	}
	
	/**
	 * Open the UI to delete backup records in a batch.
	 */
	final void openBatchDelete() {
		if (adapter != null && !adapter.isEmpty()) {
			Intent intent = new Intent(this, BatchDeleteRecordsActivity.class);
			startActivity(intent);
		} else {
			showToast(getString(R.string.msg_no_record_to_delete));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Ids 8193 and 8195 share one indeterminate, non-cancelable spinner. Their different texts
		// are set in onPrepareDialog, because onCreateDialog runs only once per id and the dialog
		// is reused.
		case 8193:
		case 8195:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setCancelable(false);
			((ProgressDialog) dialog).setIndeterminate(true);
			break;
		// Id 8194 is a delete confirmation. Its positive and negative buttons go to the confirm
		// and neutral listener classes.
		case 8194:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.stat_notify_error)
					.setTitle(R.string.attention)
					.setMessage(R.string.msg_delete_record)
					.setPositiveButton(R.string.sure,
							new RecordsListConfirmListener(this))
					.setNegativeButton(R.string.cancel,
							new RecordsListNeutralListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 8193:
			((ProgressDialog) dialog).setMessage(getString(R.string.msg_loading));
			break;
		case 8195:
			((ProgressDialog) dialog).setMessage(getString(R.string.msg_wait));
			break;
		}
	}

	/**
	 * Create a Popup message prompt.
	 * @param message
	 *            message to be shown
	 * @param screenWidth
	 *            width of the popup
	 * @param screenHeight
	 *            height of the popup
	 * @param isArrowUp
	 *            true if the prompt arrow faces up, false if not
	 */
	final PopupWindow createPromptPopup(String message, int screenWidth,
			int screenHeight, boolean isArrowUp) {
		PopupWindow popup = null;
		// Returns null for a null or empty message or a non-positive width or height, so callers
		// must check for null before showing the popup.
		if (message != null && !message.equals("") && screenWidth > 0
				&& screenHeight > 0) {
			View content = LayoutInflater.from(this).inflate(
					R.layout.layout_popup_text_promp, null);
			TextView messageTextView = (TextView) content
					.findViewById(R.id.message);
			messageTextView.setText(message);
			popup = new PopupWindow(content, screenWidth,
					screenHeight);
			popup.setOutsideTouchable(true);
			// The arrow direction only picks the background drawable; the content and size stay
			// the same.
			if (!isArrowUp) {
				popup.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.popup_prompt_arrow_down_bg));
			} else {
				popup.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.popup_prompt_arrow_up_bg));
			}
			// The touch interceptor receives both the activity and this popup.
			popup.setTouchInterceptor(new PopupDismissTouchListener(this,
					popup));
		}
		return popup;
	}

	final void refreshListOrEmpty() {
		if (adapter != null && !adapter.isEmpty()) {
			showList();
		} else {
			showNoRecordPrompt();
		}
	}

	final void showList() {
		if (promptLayout != null) {
			// The prompt becomes INVISIBLE and keeps its space, while showPrompt hides the list
			// with GONE and removes it from the layout.
			promptLayout.setVisibility(View.INVISIBLE);
		}
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	final void showPrompt() {
		if (promptLayout != null) {
			promptLayout.setVisibility(View.VISIBLE);
		}
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
	}

	final void showNoRecordPrompt() {
		if (promptImage != null) {
			// Uses the same prompt views that onSdCardUnmounted fills with its own image and text,
			// so whichever ran last decides what the prompt shows.
			promptImage.setImageResource(R.drawable.no_backup_record_prompt);
		}
		if (promptDesc != null) {
			promptDesc.setText(R.string.no_backup_record_prompt);
		}
		showPrompt();
	}

	/**
	 * Shows a long toast; a null message shows nothing.
	 * 
	 * @param message
	 */
	void showToast(String message) {
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSdCardMounted() {
		super.onSdCardMounted();
		// A full reload runs, including the merged-record lookup and the storage check.
		loadRecords();
	}

	@Override
	protected void onSdCardUnmounted() {
		super.onSdCardUnmounted();
		// The adapter is cleared, but hasMergeableRecords keeps its last value until the next
		// loadRecords.
		if (adapter != null) {
			((RecordAdapterBase) adapter).clear();
		}
		if (promptImage != null) {
			promptImage.setImageResource(R.drawable.sd_unmounted);
		}
		if (promptDesc != null) {
			promptDesc.setText(R.string.sd_card_unavailable);
		}
		showPrompt();
	}

	final void confirmSmartMerge() {
		// Depends on the flag from the last load, not on the adapter's current contents.
		if (!hasMergeableRecords) {
			showToast(getString(R.string.msg_no_record_to_merge));
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.msg_start_smart_merge)
					.setPositiveButton(R.string.sure,
							new RecordsListOkListener(this))
					.setNegativeButton(R.string.cancel,
							new RecordsListDismissListener(this)).show();
		}
	}

	final void openMergeProcess() {
		// Starts the merge screen with no extras. Any change it makes shows up when onStart
		// reloads the list.
		Intent intent = new Intent(this, MergeProcessActivity.class);
		startActivity(intent);
	}

}
