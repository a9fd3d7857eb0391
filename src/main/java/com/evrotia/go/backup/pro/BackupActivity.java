/*
 * Drives the new-backup screen: onCreate builds the views, then initData checks root, reads the
 * app-data preference and starts an asynchronous scan with this activity as callback. Scan
 * callbacks post messages to handler rather than touching views. showAppList turns a scanned
 * record into an expandable list, and selection and storage events enable or disable the start
 * button. Sorting the app group runs on its own thread behind progress dialog 8193.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.backup.pro.data.AppBackupEntry;
import com.evrotia.go.backup.pro.data.AppBackupTimeComparator;
import com.evrotia.go.backup.pro.data.AppEntryComparator;
import com.evrotia.go.backup.pro.data.AppNameComparator;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.data.EntrySelectionListener;
import com.evrotia.go.backup.pro.data.SpaceUsageComparator;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.ModelCallback;
import com.evrotia.go.backup.pro.schedules.BackupPlan;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 新建备份界面
 *
 */
public class BackupActivity extends BaseActivity implements EntrySelectionListener, ModelCallback {
	//扫描得到的当前备份记录
	private BackupableRecord currentGroup = null;
	//是否有root权限
	boolean isRoot = false;

	private BaseEntry currentEntry = null;

	private BackupManager backupManager;
	//用户设置文件存储功能
	private PreferenceStore settings;

	private TextView titleView;

	private ImageButton sortButton;

	/**
	 * Always a BackupRecordAdapter once set; every use in this class casts it to that type.
	 */
	ExpandableListAdapter adapter;
	ExpandableListView listView;

	private Button operationButton;

	/**
	 * Receives the 4097, 4098 and 4099 messages posted from the model callbacks, and is built with
	 * a reference to this activity.
	 */
	Handler handler = new BackupHandler(this);

	// saved states and config
	AppEntryComparator.SORT_TYPE sortType;
	/**
	 * Set true by sortAppList before a sort thread starts; while true, further sort requests are
	 * ignored.
	 */
	boolean sorting;

	boolean shouldBackupAppData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views come first so the list and buttons exist before initData starts the scan that
		// reports back to this activity.
		super.onCreate(savedInstanceState);
		initViews();
		initData();
	}

	private void initViews() {
		setContentView(R.layout.layout_handle_record);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getText(R.string.title_new_backup));
		TextView desc = (TextView) findViewById(R.id.desc);
		desc.setVisibility(View.GONE);
		sortButton = (ImageButton) findViewById(R.id.sort_btn);
		sortButton.setOnClickListener(new BackupDialogClickListener(this));
		listView = (ExpandableListView) findViewById(R.id.listview);
		listView.setOnChildClickListener(new BackupChildClickListener(this));
		operationButton = (Button) findViewById(R.id.operation_btn);
		operationButton.setText(getString(R.string.btn_start_backup));
		operationButton.setOnClickListener(new BackupStartClickListener(this));
	}

	private void initData() {
		settings = PreferenceStore.getInstance();
		backupManager = BackupManager.getInstance();
		// Without root, app data is never backed up, whatever the stored preference
		// says (default true).
		isRoot = ((GoBackupApplication) getApplication()).getRootShell().isRootAvailable();
		if (isRoot) {
			//获取备份配置信息
			shouldBackupAppData = settings.getBoolean2(this, "should_backup_restore_app_data", true);
		} else {
			shouldBackupAppData = false;
		}
		// This activity is both the context and the ModelCallback receiving onItemResult and
		// onFinished for the scan.
		backupManager.startTaskAsync(this, BackupPlan.BackupType.BACKUP_SYSTEM_DATA_AND_APPS, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// sortType stays null until a list with apps is shown or a state is restored; then nothing
		// is saved.
		if (sortType != null) {
			outState.putInt("key_sort_type", sortType.ordinal());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// -1 means no saved sort; any other value is a SORT_TYPE ordinal, so reordering the enum
		// constants changes what a saved state restores.
		int sortTypeId = savedInstanceState.getInt("key_sort_type", -1);
		if (sortTypeId != -1) {
			sortType = AppEntryComparator.SORT_TYPE.values()[sortTypeId];
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//返回时取消当前任务
		backupManager.cancelCurrentTask();
	}

	void showAppList(BackupableRecord group) {
		adapter = new BackupRecordAdapter(this, group);
		((BackupRecordAdapter) adapter).setSelectionListener(this);

		// The sort controls show only when the app group has children; then the sort resets to
		// by-name, matching the name icon.
		if (((BackupRecordAdapter) adapter).getChildrenCount(((BackupRecordAdapter) adapter).getGroupIndex
				("group_app")) > 0) {
			if (sortButton != null) {
				sortButton.setImageResource(R.drawable.sort_by_name);
			}
			sortType = AppEntryComparator.SORT_TYPE.SORT_BY_APP_NAME;
			setSeparatorVisible(true);
		} else {
			setSeparatorVisible(false);
		}

		listView.setAdapter(adapter);
		// Expansion runs after setAdapter because expandDefaultGroups reads the adapter back from
		// listView.
		expandDefaultGroups();
	}

	//选中系统分组，并将系统和应用两个分组默认展开显示
	private void expandDefaultGroups() {
		BackupRecordAdapter adapter = (BackupRecordAdapter) listView.getExpandableListAdapter();
		if (adapter != null && !adapter.isEmpty()) {
			adapter.setGroupSelected(adapter.getGroupIndex("group_system"), true, false);
			int pos = adapter.getGroupIndex("group_system");
			// A negative index means the group is absent, and it is left collapsed.
			if (pos >= 0) {
				listView.expandGroup(pos);
			}
			pos = adapter.getGroupIndex("group_app");
			if (pos >= 0) {
				listView.expandGroup(pos);
			}
			adapter.setViewListener(new BackupExpandListener(this, adapter));
		}
	}

	private void setSeparatorVisible(boolean visible) {
		findViewById(R.id.separator).setVisibility(visible ? View.VISIBLE : View.GONE);
		sortButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void showToast(String msg) {
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	private void setOperationEnabled(boolean enabled) {
		if (operationButton.isEnabled() != enabled) {
			operationButton.setEnabled(enabled);
		}
	}

	@Override
	public void onFinished() {
		// Posting moves completion handling onto the thread that created the activity, whatever
		// thread the model calls from.
		handler.sendEmptyMessage(4098);
	}

	@Override
	public void onItemResult(BackupItem item) {
		// Nothing is posted once the activity is finishing. 4097 carries the scanned group, only
		// for a BackupableRecord; 4099 follows every item.
		if (!isFinishing()) {
			if (item instanceof BackupableRecord) {
				currentGroup = (BackupableRecord) item;
				Message.obtain(handler, 4097, item).sendToTarget();
			}
			handler.sendEmptyMessage(4099);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// 8193 is the spinner shown while sorting; back cancels it but an outside touch does not,
		// and cancelling goes to BackupCancelListener.
		if (id == 8193) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getString(R.string.msg_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new BackupCancelListener(this));
			dlg = progressDialog;
		} else if (id == 8194) {
			dlg = new AlertDialog.Builder(this).setTitle(R.string.title_sort_apps).setSingleChoiceItems(R
					.array.backup_sort_type_desc, getSortTypeIndex(), new BackupSortDialogListener(this)).setPositiveButton(R.string.cancel, new BackupDismissListener(this)).create();
		}
		return dlg;
	}

	@Override
	public void onEntrySelected(BaseEntry entry, boolean selected) {
		// Deselecting disables the start button only when no entry stays selected; any selection
		// enables it.
		if (!selected) {
			BackupRecordAdapter backupAdapter = ((BackupRecordAdapter) adapter);
			if (!backupAdapter.hasSelectedEntries()) {
				setOperationEnabled(false);
			}
		} else {
			setOperationEnabled(true);
		}
	}

	@Override
	public IntentFilter buildMediaFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, and a filter without a data scheme would not match
		// intents that have data.
		filter.addDataScheme("file");
		return filter;
	}

	@Override
	protected void onSdCardUnmounted() {
		super.onSdCardUnmounted();
		// Unmounting disables start and mounting enables it, without checking whether anything is
		// selected.
		setOperationEnabled(false);
	}

	@Override
	protected void onSdCardMounted() {
		super.onSdCardMounted();
		setOperationEnabled(true);
	}

	private void updateSortIcon(AppEntryComparator.SORT_TYPE sortType) {
		if (sortButton != null) {
			// resId stays -1 for any other constant, leaving the icon unchanged, since resource
			// ids are positive.
			int resId = -1;
			switch (sortType) {
				case SORT_BY_APP_NAME:
					resId = R.drawable.sort_by_name;
					break;
				case SORT_BY_APP_INSTALL_TIME:
					resId = R.drawable.sort_by_install_date;
					break;
				case SORT_BY_APP_SIZE:
					resId = R.drawable.sort_by_size;
					break;
			}
			if (resId > 0) {
				sortButton.setImageResource(resId);
			}
		}
	}

	void sortAppList(AppEntryComparator.SORT_TYPE sortType) {
		// Ignored while a sort runs, before a list exists, or when the list is empty.
		if (sorting || adapter == null || ((BackupRecordAdapter) adapter).isEmpty()) {
			return;
		}
		// Requesting the current sort does nothing; this.sortType is not updated in this method.
		if (sortType == this.sortType) {
			return;
		}
		BackupRecordAdapter baseListAdapter = (BackupRecordAdapter) adapter;
		// Unchecked cast: the app group's entries are handed to BackupSortTask as this list.
		List<BaseEntry> entries = (List<BaseEntry>) baseListAdapter.getGroup(baseListAdapter.getGroupIndex("group_app"));
		if (entries == null || entries.size() <= 0) {
			return;
		}
		sorting = true;
		updateSortIcon(sortType);
		showDialog(8193);
		Thread sortThread = new Thread(new BackupSortTask(this, sortType, entries));
		sortThread.start();
	}

	void sortByName(List<BaseEntry> entries) {
		// Sorts the given list in place; the same holds for the size and install-time sorts.
		Collections.sort(entries, new AppNameComparator());
	}

	private boolean allSizesReady(List<BaseEntry> entries) {
		// Null or empty counts as ready; otherwise it walks from the last entry and stops at the
		// first one still sizing.
		if (entries == null || entries.size() <= 0) {
			return true;
		}
		int size = entries.size();
		for (int i = size - 1; i >= 0; i--) {
			AppBackupEntry entry = (AppBackupEntry) entries.get(i);
			if (!entry.hasInitSizeFinish()) {
				return false;
			}
		}
		return true;
	}

	void sortBySize(List<BaseEntry> entries) {
		// 等待所有应用大小计算完成
		while (!allSizesReady(entries)) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		}
		Collections.sort(entries, new SpaceUsageComparator());
	}

	final void sortByInstallTime(List<BaseEntry> entries) {
		Collections.sort(entries, new AppBackupTimeComparator());
	}

	private int getSortTypeIndex() {
		// Maps to rows of backup_sort_type_desc: name 0, size 1, install time 2, e.g.
		// SORT_BY_APP_SIZE gives 1; -1 leaves no row checked.
		int index = -1;
		switch (sortType) {
			case SORT_BY_APP_NAME:
				index = 0;
				break;
			case SORT_BY_APP_SIZE:
				index = 1;
				break;
			case SORT_BY_APP_INSTALL_TIME:
				index = 2;
				break;
		}
		return index;
	}
}
