/*
 * Shows the contents of one backup record, found through the "record_id" intent extra, as an
 * expandable grouped list where the user picks entries before starting a restore. onCreate builds
 * the views first and then the data. If the record is not loaded yet, loading goes to an
 * asynchronous RestoreTaskCallback. Otherwise loadRestoreList creates the BackupRecordAdapter,
 * asks for an install-state sort of the app group and wires the list. The start button is
 * re-evaluated on every selection change and SD card event. A sort hands the app list to a
 * RestoreSortTask on a new thread behind a spinner dialog, and the sorting flag keeps a second
 * sort from starting.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.AppEntryComparator;
import com.evrotia.go.backup.pro.data.AppEntryComparator.SORT_TYPE;
import com.evrotia.go.backup.pro.data.AppInfo;
import com.evrotia.go.backup.pro.data.AppRestoreEntry;
import com.evrotia.go.backup.pro.data.AppRestoreNameComparator;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.data.EntrySelectionListener;
import com.evrotia.go.backup.pro.data.SpaceUsageComparator;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreActivity extends BaseActivity implements EntrySelectionListener {
    /**
     * Stays null when the extra is missing or negative, or when no backup matches the id. In that
     * case the screen shows an empty list with the start button disabled.
     */
    private BackupRecord record;
    private TextView title;
    private ImageButton sortButton;
    private Button operationButton;
    ExpandableListView listView;
    ExpandableListAdapter adapter;

    private StatisticsDataManager statisticsManager;

    /**
     * Set to true just before a background sort thread starts. While it is true, sortAppList
     * returns without doing anything.
     */
    boolean sorting;
    /**
     * The last sort type recorded for the app group. It is null until one is set. sortAppList
     * compares against it to skip a repeat of the current order, and it survives recreation as its
     * enum ordinal.
     */
    AppEntryComparator.SORT_TYPE sortType;
    private boolean isRoot = false;
    /**
     * Maps package name to PackageInfo. It is filled on the first partitionByInstalled call and
     * reused for the rest of the activity's life, so installs made later are not seen.
     */
    private Map installedPackages = null;
    Handler handler = new RestoreMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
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

        // Stored only when a sort type exists. On restore, a missing key reads back as -1.
        if (sortType != null) {
            outState.putInt("key_sort_type", sortType.ordinal());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved ordinal indexes SORT_TYPE.values() directly, so it depends on the enum keeping
        // the same constant order.
        int sortTypeValue = savedInstanceState.getInt("key_sort_type", -1);
        if (sortTypeValue != -1) {
            sortType = AppEntryComparator.SORT_TYPE.values()[sortTypeValue];
        }
    }

    private void initData() {
        statisticsManager = StatisticsDataManager.getInstance();
        GoBackupApplication application = (GoBackupApplication) getApplication();
        // Read once at creation. The same flag later goes to the restore screen both as is_root
        // and as should_restore_silently.
        isRoot = application.getRootShell().isRootAvailable();

        Intent data = getIntent();
        if (data != null) {
            // -1 is the default for a missing extra, and the check below treats any negative id as
            // "no record".
            long recordId = data.getLongExtra("record_id", -1);
            if (recordId >= 0) {
                BackupManager manager = BackupManager.getInstance();
                record = manager.findBackupById(recordId);
            }
        }

        if (record == null) {
            // The adapter is still null on this path, so this call disables the operation button.
            updateStartButton();
        } else {
            // A record that is already loaded builds the list now. Otherwise loading runs
            // asynchronously with RestoreTaskCallback.
            if (record.isRestored()) {
                loadRestoreList();
            } else {
                record.runAsync(this, new RestoreTaskCallback(this));
            }

            TextView desc = (TextView) findViewById(R.id.desc);
            if (desc != null && record != null) {
                desc.setVisibility(View.VISIBLE);

                Date date = record.getDate();
                if (date != null) {
                    // The pattern gives local date and time in 24-hour form, with two spaces
                    // between the date and the time.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                    desc.setText(format.format(date));
                }
            }
        }
    }

    /**
     * Does nothing but refresh the button until the record is loaded. The adapter is created only
     * once, so later calls reuse it and just re-attach the listener, re-request the sort and
     * re-run setupListView.
     */
    final void loadRestoreList() {
        if (record != null && record.isRestored()) {
            if (adapter == null) {
                adapter = new BackupRecordAdapter(this, record);
            }
            BackupRecordAdapter recordAdapter = (BackupRecordAdapter) adapter;
            recordAdapter.setSelectionListener(this);
            boolean isAppNotEmpty = false;
            int appGroupIndex = recordAdapter.getGroupIndex("group_app");
            if (recordAdapter.getChildrenCount(appGroupIndex) > 0) {
                isAppNotEmpty = true;
            }
            if (isAppNotEmpty) {
                // sortAppList skips this if sortType already equals install state, for example after
                // a restored instance state.
                sortAppList(AppEntryComparator.SORT_TYPE.SORT_BY_APP_INSTALL_STATE);
                setSortButtonVisible(true);
            } else {
                setSortButtonVisible(false);
            }
            // setupListView marks every group selected again on each call, so any earlier
            // selections are reset.
            setupListView();
        }
        updateStartButton();
    }

    private void initViews() {
        setContentView(R.layout.layout_handle_record);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        title = (TextView) findViewById(R.id.title);
        title.setText(getText(R.string.title_restore));
        // COMPLEX_UNIT_PX is used because getDimension already returns a value scaled to pixels,
        // and another unit would scale it a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.restore_detail_page_title_size));
        sortButton = (ImageButton) findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new RestoreSortClickListener(this));
        listView = (ExpandableListView) findViewById(R.id.listview);
        listView.setOnChildClickListener(new RestoreChildClickListener(this));
        operationButton = (Button) findViewById(R.id.operation_btn);
        operationButton.setText(getString(R.string.btn_start_restore));
        operationButton.setOnClickListener(new RestoreStartClickListener(this));
    }

    /**
     * Passes the record id rather than the record, so RestoreProcessActivity has to look it up
     * again. finish() removes this screen, so pressing back from the restore does not return here.
     */
    final void startRestore() {
        Intent intent = new Intent(this, RestoreProcessActivity.class);
        intent.putExtra("record_id", record.getId());
        intent.putExtra("is_root", isRoot);
        // A silent restore is requested exactly when root was found available in initData.
        intent.putExtra("should_restore_silently", isRoot);
        startActivity(intent);
        finish();
    }

    private void setupListView() {
        listView.setAdapter(adapter);
        BackupRecordAdapter basicAdapter = (BackupRecordAdapter) adapter;
        if (basicAdapter != null && !basicAdapter.isEmpty()) {
            int count = basicAdapter.getGroupCount();
            // Every group starts fully selected, which is why the start button can be enabled
            // right after loading.
            for (int groupPosition = 0; groupPosition < count; groupPosition++)
                basicAdapter.setGroupSelected(groupPosition, true, false);
            // Only groups the adapter reports (index 0 or more) are expanded, namely system and
            // apps. Any other groups stay collapsed.
            int systemGroupIndex = basicAdapter.getGroupIndex("group_system");
            if (systemGroupIndex >= 0)
                listView.expandGroup(systemGroupIndex);
            int appGroupIndex = basicAdapter.getGroupIndex("group_app");
            if (appGroupIndex >= 0)
                listView.expandGroup(appGroupIndex);
            basicAdapter.setViewListener(new RestoreExpandListener(this, basicAdapter));
        }
    }

    private void setSortButtonVisible(boolean visible) {
        View splitter = findViewById(R.id.separator);
        splitter.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The separator and the sort button are always shown or hidden together.
        sortButton.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    /**
     * 弹出Toast
     * 
     * @param message
     */
    void showToast(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        // 8193 is the spinner shown while a sort runs. It can be cancelled with back but not by
        // touching outside it. 8194 is the sort chooser.
        if (id == 8193) {
            result = new ProgressDialog(this);
            ((ProgressDialog) result).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog) result).setCancelable(true);
            result.setCanceledOnTouchOutside(false);
            ((ProgressDialog) result).setMessage(getString(R.string.msg_loading));
            ((ProgressDialog) result).setIndeterminate(true);
        } else if (id == 8194) {
            // Android caches the dialog created for each id, so getSortIndex is read only when the
            // chooser is first built. An index of -1 leaves no item checked. The positive button
            // carries the cancel label.
            result = new AlertDialog.Builder(this).setTitle(R.string.title_sort_apps)
                    .setSingleChoiceItems(R.array.restore_sort_type_desc, getSortIndex(), new RestoreSortDialogListener(this))
                    .setPositiveButton(R.string.cancel, new RestoreDismissListener(this)).create();
        }

        return result;
    }

    private void updateStartButton() {
        BackupRecordAdapter adapter = (BackupRecordAdapter) this.adapter;
        // Enabled only when an adapter exists, is not empty and has at least one selected entry.
        // In every other case it is disabled.
        operationButton.setEnabled(adapter != null && !adapter.isEmpty() ? adapter.hasSelectedEntries() : false);
    }

    @Override
    public void onEntrySelected(BaseEntry entry, boolean isSelected) {
        updateStartButton();
    }

    @Override
    protected void onSdCardMounted() {
        super.onSdCardMounted();
        updateStartButton();
    }

    @Override
    protected void onSdCardUnmounted() {
        super.onSdCardUnmounted();
        updateStartButton();
    }

    /**
     * A sort type with no matching case leaves resId at -1, so the current icon stays unchanged.
     */
    private void updateSortIcon(SORT_TYPE sortType) {
        if (sortButton != null) {
            int resId = -1;
            switch (sortType) {
                case SORT_BY_APP_NAME:
                    resId = R.drawable.sort_by_name;
                    break;
                case SORT_BY_APP_SIZE:
                    resId = R.drawable.sort_by_size;
                    break;
                case SORT_BY_APP_INSTALL_STATE:
                    resId = R.drawable.sort_by_install_state;
                    break;
                default:
                    break;
            }
            if (resId > 0) {
                sortButton.setImageResource(resId);
            }
        }
    }

    void sortAppList(SORT_TYPE sortType) {
        // Quits early while a sort is running or before the list has content. This is why the
        // first call from loadRestoreList still works when the adapter has just been filled.
        if (sorting || adapter == null || adapter.isEmpty()) {
            return;
        }

        if (sortType == this.sortType) {
            return;
        }

        BackupRecordAdapter backupRecordAdapter = (BackupRecordAdapter) adapter;
        // The app group's list object is handed to RestoreSortTask as returned, without being
        // copied.
        List<AppRestoreEntry> list = (List<AppRestoreEntry>) backupRecordAdapter
                .getGroup(backupRecordAdapter.getGroupIndex("group_app"));
        if (list == null || list.size() <= 0) {
            return;
        }

        // The flag, the icon and the spinner are all set before the thread starts, so a second tap
        // made during the sort is ignored at once.
        sorting = true;
        updateSortIcon(sortType);
        showDialog(8193);
        Thread thread = new Thread(new RestoreSortTask(this, sortType, list));
        thread.start();
    }

    /**
     * Sorts the given list in place, and Collections.sort keeps equal entries in their existing
     * order. sortBySize below works the same way with SpaceUsageComparator.
     */
    void sortByName(List<AppRestoreEntry> apps) {
        Comparator<AppRestoreEntry> comp = new AppRestoreNameComparator();
        Collections.sort(apps, comp);
    }

    void sortBySize(List<AppRestoreEntry> apps) {
        Comparator<AppRestoreEntry> comp = new SpaceUsageComparator();
        Collections.sort(apps, comp);
    }

    /**
     * Rebuilds the list in place: uninstalled apps by name first, then installed apps by name. For
     * example, [B installed, C uninstalled, A uninstalled] becomes [A, C, B]. Entries whose
     * AppInfo is null are dropped from the list.
     */
    final void partitionByInstalled(List<AppRestoreEntry> apps) {
        if (installedPackages == null) {
            installedPackages = new HashMap();
            List<PackageInfo> list = AppUtils.getInstalledPackages(this);
            // The map is built on whichever thread calls this method, and only on the first call.
            for (PackageInfo info : list)
                installedPackages.put(info.packageName, info);
        }
        List<AppRestoreEntry> uninstalledApps = new ArrayList<AppRestoreEntry>();
        List<AppRestoreEntry> installedApps = new ArrayList<AppRestoreEntry>();
        for (AppRestoreEntry entry : apps) {
            AppInfo appInfo = entry.getAppInfo();
            if (appInfo != null) {
                if (installedPackages.containsKey(appInfo.packageName))
                    installedApps.add(entry);
                else
                    uninstalledApps.add(entry);
            }
        }
        sortByName(uninstalledApps);
        sortByName(installedApps);
        apps.clear();
        apps.addAll(uninstalledApps);
        apps.addAll(installedApps);
    }

    /**
     * Maps the sort type to its position in the restore_sort_type_desc array: name 0, size 1,
     * install state 2. A null sort type gives -1.
     */
    private int getSortIndex() {
        int result = -1;
        if (sortType != null) {
            switch (sortType) {
                case SORT_BY_APP_NAME:
                    result = 0;
                    break;
                case SORT_BY_APP_SIZE:
                    result = 1;
                    break;
                case SORT_BY_APP_INSTALL_STATE:
                    result = 2;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

}
