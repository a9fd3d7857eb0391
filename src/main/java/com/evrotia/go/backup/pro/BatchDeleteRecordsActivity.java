/*
 * Screen for picking backup records from a list and deleting them in one go. loadRecords wraps a
 * RecordListAdapter in a BatchDeleteAdapter and fills it with the current record followed by the
 * manager's backups. Listeners on the list, the select-all box and the buttons change the checked
 * set, and updateSelectAllState and updateDeleteButton keep the box and the button label in line
 * with it. Deletion is driven through refreshHandler messages, and both dialogs come from
 * onCreateDialog.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.selfdef.ui.PinnedHeaderListView;
import com.evrotia.go.backup.pro.ui.RecordListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BatchDeleteRecordsActivity extends BaseActivity {
    private ListView recordListView;
    private Button cancelButton;
    private Button deleteButton;

    /**
     * Typed as ListAdapter, but the only assignment, in loadRecords, creates a BatchDeleteAdapter;
     * the other methods cast it back, so it must stay that type.
     */
    ListAdapter recordAdapter;
    private BackupManager backupManager;

    private CheckBox selectAllBox;
    private CompoundButton.OnCheckedChangeListener selectAllListener = new SelectAllCheckListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadRecords();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadRecords() {
        backupManager = BackupManager.getInstance();
        recordAdapter = new BatchDeleteAdapter(this, this, new RecordListAdapter(this));
        BatchDeleteAdapter deleteAdapter = (BatchDeleteAdapter) recordAdapter;
        deleteAdapter.setSelectionListener(new BatchDeleteCallback(this));
        if(recordListView != null) {
            recordListView.setAdapter(recordAdapter);
            if(recordListView instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView)recordListView).setHeader(deleteAdapter.createView(this, recordListView));
            }
        }
        // Order matters: the record found under the backup root, if any, goes first, then every
        // record from getBackups in its own order; nothing is added when both are empty.
        List<BackupItem> records = new ArrayList<BackupItem>();
        BackupItem current = findCurrentRecord();
        if(current != null) {
            records.add(current);
        }
        List<BackupRecord> backups = backupManager.getBackups();
        if(backups != null && backups.size() > 0) {
            records.addAll(backups);
        }
        if(records != null && records.size() > 0) {
            deleteAdapter.addRecords(records);
        }
    }

    /**
     * Returns the first merged backup whose directory path begins with the backup root, or null
     * when none matches or the merged list is null or empty; every merged item is cast to
     * BackupRecord.
     */
    private BackupItem findCurrentRecord() {
        List<BackupItem> backups = backupManager.getMergedBackups();
        String backupRoot = AppUtils.getBackupRoot();
        if(backups != null && backups.size() > 0) {
            for(BackupItem backup : backups) {
                BackupRecord br = (BackupRecord) backup;
                if(br.getBackupDir().startsWith(backupRoot)) {
                    return backup;
                }
            }
        }
        return null;
    }

    private void initViews() {
        setContentView(R.layout.layout_delete_records);

        TextView title = (TextView) findViewById(R.id.title);
        if(title != null) {
            title.setText(R.string.title_batch_delete);
        }
        selectAllBox = (CheckBox) findViewById(R.id.select_btn);
        if(selectAllBox != null) {
            selectAllBox.setOnCheckedChangeListener(selectAllListener);
        }
        recordListView = (ListView) findViewById(R.id.listview);
        recordListView.setOnItemClickListener(new RecordItemClickListener(this));

        deleteButton = (Button) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new DeleteButtonClickListener(this));
        // Runs before loadRecords, while the adapter is still null, so the button starts disabled
        // with the plain label.
        updateDeleteButton();

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new ResetClickListener(this));
    }

    Handler refreshHandler = new BatchDeleteHandler(this);

    final void startDeleting() {
        if(recordAdapter != null) {
            // Both messages are sent only when the adapter exists, and they are queued on the same
            // handler in this order, so 4098 is handled before 4100.
            refreshHandler.sendEmptyMessage(4098);
            refreshHandler.sendEmptyMessage(4100);
        }
    }

    final void deleteSelectedRecords() {
        BatchDeleteAdapter deleteAdapter = (BatchDeleteAdapter) recordAdapter;
        deleteAdapter.setNotifyEnabled(false);
        // the count is read again on each pass because deleting shrinks the list
        for(int i = 0; i < deleteAdapter.getCount(); i++) {
            if(deleteAdapter.isItemChecked(i)) {
                BackupItem item = deleteAdapter.getRecord(i);
                if(item instanceof BackupRecord) {
                    backupManager.deleteBackup((BackupRecord) item);
                    // After a deletion the next item moves into slot i, so i is stepped back to
                    // check it again; checked items that are not BackupRecords stay in place and
                    // are passed over.
                    i--;
                }
            }
        }
        deleteAdapter.setNotifyEnabled(true);
        // Sent only after the whole loop has run and notifications are switched back on.
        refreshHandler.sendEmptyMessage(4103);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog 8193 is an indeterminate spinner the user cannot cancel, 8194 asks for
        // confirmation before deleting, and any other id yields null.
        if(id == 8193) {
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog)dialog).setCancelable(false);
            ((ProgressDialog)dialog).setMessage(getString(R.string.msg_wait));
            ((ProgressDialog)dialog).setIndeterminate(true);
        } else if(id == 8194) {
            dialog = new AlertDialog.Builder(this)
                         .setIcon(android.R.drawable.stat_notify_error)
                         .setTitle(R.string.attention)
                         .setMessage(R.string.msg_delete_records)
                         .setPositiveButton(R.string.sure, new ConfirmDeleteClickListener(this))
                         .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                         .create();
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    final void closeActivity() {
        finish();
    }


    final void updateSelectAllState() {
        if(selectAllBox != null) {
            // setChecked fires the change listener, so the listener is detached while the box is
            // set from code and put back afterwards; otherwise this update would be handled like a
            // user tap on select all.
            selectAllBox.setOnCheckedChangeListener(null);
            selectAllBox.setChecked(((BatchDeleteAdapter) recordAdapter).hasCheckedItems());
            selectAllBox.setOnCheckedChangeListener(selectAllListener);
            if(selectAllBox.isChecked()) {
                selectAllBox.setText(R.string.unselect_all);
            } else {
                selectAllBox.setText(R.string.select_all);
            }
        }
    }

    final void updateDeleteButton() {
        if(deleteButton != null) {
            boolean enabled = false;
            // Enabled only when the adapter exists, holds items and has a checked item; with three
            // checked the label becomes the delete string followed by "(3)".
            if(recordAdapter != null && !recordAdapter.isEmpty()) {
                if(((BatchDeleteAdapter)recordAdapter).hasCheckedItems()) {
                    enabled = true;
                }
            }
            if(deleteButton.isEnabled() != enabled) {
                deleteButton.setEnabled(enabled);
            }
            if(enabled) {
                String suffix = String.format("(%d)", ((BatchDeleteAdapter)recordAdapter).countCheckedItems());
                deleteButton.setText(getString(R.string.delete) + suffix);
            } else {
                deleteButton.setText(R.string.delete);
            }
        }
    }
}
