/*
 * Wraps a RecordListAdapter for a batch-delete list. Counts, items, view types and section headers
 * are forwarded to it, and a checked state is added per row, kept in each RecordEntry. Checks go
 * through setItemChecked, which tells the optional ItemCheckListener and refreshes the list.
 * selectAll and deselectAll switch notifications off during their loops, so the list refreshes
 * once at the end. getView takes the wrapped adapter's row, trims its detail list to at most four
 * visible entries plus an ellipsis, and shows a checkbox bound to the row's checked state.
 */
package com.evrotia.go.backup.pro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.selfdef.ui.SectionAdapter;
import com.evrotia.go.backup.pro.ui.RecordAdapterBase;
import com.evrotia.go.backup.pro.ui.RecordEntry;
import com.evrotia.go.backup.pro.ui.RecordListAdapter;

import java.util.List;

class BatchDeleteAdapter extends RecordAdapterBase implements SectionAdapter {

    final BatchDeleteRecordsActivity activity;

    private RecordListAdapter adapter;
    private Context context;
    /**
     * While false, notifyDataSetChanged does nothing; the constructor sets it to true.
     */
    private boolean notifyEnabled;
    private ItemCheckListener selectionListener;

    public BatchDeleteAdapter(BatchDeleteRecordsActivity activity, Context context,
            RecordListAdapter adapter) {
        super(context);
        this.activity = activity;
        // Rejected up front because nearly every method here dereferences the wrapped adapter.
        if (adapter == null) {
            throw new IllegalArgumentException("do not accept an empty adapter");
        }
        this.adapter = adapter;
        this.context = context;
        setNotifyEnabled(true);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public synchronized boolean addRecords(List records) {
        boolean added = false;
        if (adapter.addRecords(records)) {
            // Refreshes only when the wrapped adapter reports that records were added.
            notifyDataSetChanged();
            added = true;
        }
        return added;
    }

    @Override
    public synchronized BackupItem getRecord(int position) {
        BackupItem record = adapter.getRecord(position);
        // Any position that yields a record also triggers a list refresh.
        if (record != null) {
            notifyDataSetChanged();
        }
        return record;
    }

    public boolean isItemChecked(int position) {
        // Positions without an entry count as unchecked.
        RecordEntry entry = adapter.getEntry(position);
        if (entry != null) {
            return entry.isChecked();
        }
        return false;
    }

    public void setItemChecked(int position, boolean checked) {
        RecordEntry entry = adapter.getEntry(position);
        if (entry != null) {
            entry.setChecked(checked);
            // The listener is told before the refresh, and only when the position has an entry.
            if (selectionListener != null) {
                selectionListener.onItemCheckChanged(getItem(position), checked);
            }
            notifyDataSetChanged();
        }
    }

    public boolean hasCheckedItems() {
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            RecordEntry entry = adapter.getEntry(i);
            if (entry != null && entry.isChecked()) {
                return true;
            }
        }
        return false;
    }

    public int countCheckedItems() {
        int numChecked = 0;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            RecordEntry entry = adapter.getEntry(i);
            if (entry != null && entry.isChecked()) {
                numChecked++;
            }
        }
        return numChecked;
    }

    public boolean isAllChecked() {
        // True only when the checked count equals the wrapped adapter's record count; with no
        // records and nothing checked it is true.
        return countCheckedItems() == adapter.getRecordCount();
    }

    public void selectAll() {
        // Does nothing when everything is already checked, so no refresh is sent.
        if (!this.isAllChecked()) {
            // Each setItemChecked call would otherwise refresh the list once per row; the listener
            // is still called for every row.
            setNotifyEnabled(false);
            for (int i = 0, n = adapter.getCount(); i < n; i++) {
                setItemChecked(i, true);
            }
            setNotifyEnabled(true);
            notifyDataSetChanged();
        }
    }

    public void deselectAll() {
        // Does nothing when nothing is checked; otherwise every row is unchecked with a single
        // refresh after the loop.
        if (this.hasCheckedItems()) {
            setNotifyEnabled(false);
            for (int i = 0, n = adapter.getCount(); i < n; i++) {
                setItemChecked(i, false);
            }
            setNotifyEnabled(true);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        adapter.clear();
    }

    public void setSelectionListener(ItemCheckListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        if (notifyEnabled) {
            super.notifyDataSetChanged();
        }
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public View createView(Context context, ViewGroup parent) {
        // The header view comes from the wrapped adapter, created for position 0.
        return adapter.newHeaderView(context, parent, 0);
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);

        // Limit the number of details shown
        if (view != null) {
            ViewGroup detailList = (ViewGroup) view.findViewById(R.id.record_detail_item_list);
            if (detailList != null) {
                final int maxShown = 4;
                int numShown = 0;
                int lastShown = -1;
                int n;
                final int count = detailList.getChildCount();
                // Only children before the last one are counted; with 6 children, indexes 0 to 4
                // are checked.
                for (int i = 0; i < count - 1; i++) {
                    View subview = detailList.getChildAt(i);
                    if (subview.getVisibility() == View.VISIBLE) {
                        numShown++;
                        lastShown = i;
                    }
                }
                // Example: with 6 counted visible rows, the ellipsis is shown and the two visible
                // rows nearest the end are hidden, leaving 4.
                if (numShown > maxShown) {
                    View ellipsis = detailList.findViewById(R.id.ellipsis);
                    ellipsis.setVisibility(View.VISIBLE);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                            ellipsis.getLayoutParams();
                    params.leftMargin = (int) this.context.getResources()
                            .getDimension(R.dimen.record_item_ellipsis_margin_left);
                    ellipsis.setLayoutParams(params);

                    ImageView imageView = (ImageView) ellipsis.findViewById(R.id.drawable);
                    // The image is set only if none is present, since a reused convertView may
                    // already carry it.
                    if (imageView.getDrawable() == null) {
                        imageView.setImageResource(R.drawable.item_ellipsis);
                    }
                    ellipsis.findViewById(R.id.numbers).setVisibility(View.GONE);

                    // Hides visible rows backwards from the last one until maxShown remain.
                    for (n = lastShown; numShown > maxShown; n--) {
                        // Walks back from lastShown, skipping rows already hidden, until only
                        // maxShown visible rows remain.
                        if (detailList.getChildAt(n).getVisibility() == View.VISIBLE) {
                            detailList.getChildAt(n).setVisibility(View.GONE);
                            numShown--;
                        }
                    }
                }
            }

            // Set checkbox
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if (checkBox != null) {
                checkBox.setVisibility(View.VISIBLE);
                // The old listener is removed first, so restoring the state of a reused checkbox
                // does not call setItemChecked for the position it showed before.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(isItemChecked(position));
                // A new listener per bind carries this row's position.
                checkBox.setOnCheckedChangeListener(new BatchDeleteCheckListener(this, position));
            }
        }

        return view;
    }

    @Override
    public int getHeaderState(int position) {
        return adapter.getHeaderState(position);
    }

    @Override
    public void configureHeader(View header, int position, int state) {
        adapter.configureHeader(header, position, state);
    }
}
