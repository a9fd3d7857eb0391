/*
 * Presents a BackupItem as an expandable list: each group position indexes the array from
 * getGroupKeys(), and that key then fetches the group's title, entry list or a single entry. Row
 * binding copies entry state into views and attaches shared checkbox listeners. Those listeners
 * call back into setEntrySelected or setGroupSelected, which change the entries and notify the
 * EntrySelectionListener. Icons load on a small thread pool. Finished icon loads and completion
 * events from the data source reach the UI only as messages posted to the handler, which turns
 * them into a full refresh or per-row callbacks on the AdapterEventListener.
 */
package com.evrotia.go.backup.pro.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.PreferenceStore;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.AppBackupEntry;
import com.evrotia.go.backup.pro.data.AppRestoreEntry;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.data.BaseRestoreEntry;
import com.evrotia.go.backup.pro.data.BaseRestoreEntry.RestorableState;
import com.evrotia.go.backup.pro.data.EntrySelectionListener;
import com.evrotia.go.backup.pro.data.LauncherLayoutRestoreEntry;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Expandable list adapter over a BackupItem. Each group is one key from getGroupKeys() and each
 * child is a BaseEntry. Progress callbacks from a BackupableRecord source become list refreshes on
 * the handler's thread.
 */
public class BackupRecordAdapter extends BaseExpandableListAdapter implements ProgressCallback {

    /**
     * May be null; every accessor then reports zero groups, zero children or a null item.
     */
    private BackupItem dataSource;
    Context context;
    private LayoutInflater inflater;
    /**
     * Runs IconLoadTask instances; built in the constructor as a three-thread pool.
     */
    private ExecutorService iconExecutor;
    private PreferenceStore settings;
	/**
	 * Hears only real selection changes, since setEntrySelected skips calls that leave the state
	 * as it is.
	 */
	private EntrySelectionListener selectionListener;
	/**
	 * Package-visible so the message handler can forward per-row updates; while it is null those
	 * messages are dropped.
	 */
	AdapterEventListener viewListener;

	/**
	 * One instance serves every group checkbox and reads the group position back from the tag set
	 * in bindGroupView.
	 */
	private CompoundButton.OnCheckedChangeListener groupCheckListener = new GroupCheckChangeListener(this);

	/**
	 * Serves every child checkbox; the entry and positions come from the ChildCheckTag that
	 * bindChildView sets.
	 */
	private CompoundButton.OnCheckedChangeListener childCheckListener = new ChildCheckChangeListener(this);
	/**
	 * A Handler built with no arguments uses the looper of the constructing thread, so refreshes
	 * and row callbacks run there even when icon tasks or progress events post from other threads.
	 */
	Handler handler = new AdapterMessageHandler(this);
	
	/**
	 * Read once in the constructor, these decide the summary text of app backup and restore rows
	 * and do not follow later changes to root or to the setting.
	 */
	private boolean backupIncludesData;
	private boolean restoreIncludesData;

    /**
     * A null context throws IllegalArgumentException; a null dataSource is accepted and gives an
     * empty list.
     */
    public BackupRecordAdapter(Context context, BackupItem dataSource) {
        if (context == null) {
            throw new IllegalArgumentException("invalid argument");
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
        // Only BackupableRecord sources report progress. Registering the adapter lets onEntryDone
        // trigger a refresh.
        if (this.dataSource instanceof BackupableRecord) {
            ((BackupableRecord) this.dataSource).setListener(this);
        }
        settings = PreferenceStore.getInstance();
        // At most three icons load in parallel; further tasks wait in the pool's queue. Idle
        // threads end after a few seconds, so a dropped adapter leaves none behind.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        iconExecutor = pool;
        // Both flags need root and the should_backup_restore_app_data setting and are computed the
        // same way, so they start out equal.
        backupIncludesData = isDataBackupEnabled() && settings.getBoolean2(context, "should_backup_restore_app_data", true);
        restoreIncludesData = isDataBackupEnabled() && settings.getBoolean2(context, "should_backup_restore_app_data", true);
    }
    
    /**
     * The cast means the application object must be a GoBackupApplication, or a ClassCastException
     * is thrown.
     */
    private boolean isDataBackupEnabled() {
    	GoBackupApplication app = (GoBackupApplication) context.getApplicationContext();
    	// App data is backed up and restored only with root.
    	return app.getRootShell().isRootAvailable();
    }
    
    @Override
    public int getGroupCount() {
        return dataSource != null ? dataSource.getGroupCount() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int ret = 0;
        // Positions outside 0..groupCount-1 give 0 rather than indexing past the key array.
        if (dataSource != null && groupPosition >= 0 && groupPosition < getGroupCount()) {
            String[] keys = dataSource.getGroupKeys();
            ret = dataSource.getEntryCount(keys[groupPosition]);
        }
        return ret;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object ret = null;
        if (dataSource != null && groupPosition >= 0 && groupPosition < getGroupCount()) {
            String[] keys = dataSource.getGroupKeys();
            ret = dataSource.getGroup(keys[groupPosition]);
        }
        return ret;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object ret = null;
        if (dataSource != null) {
            String[] keys = dataSource.getGroupKeys();
            // Guards against a null key array and a group position past its end; childPosition is
            // passed to getEntry as given.
            if (keys != null && groupPosition < keys.length) {
                ret = dataSource.getEntry(keys[groupPosition], childPosition);
            }
        }
        return ret;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, while child ids come from BaseEntry.getId(), with -1 when no
        // entry exists at that position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        BaseEntry entry = (BaseEntry) getChild(groupPosition, childPosition);
        return entry != null ? entry.getId() : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full, so the state set in bindGroupView and bindChildView
        // must be applied on every call, not only on inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_record_group_view, null);
        }
        bindGroupView(convertView, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_record_entry_view, null);
        }
        bindChildView(convertView, groupPosition, childPosition);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        BaseEntry entry = (BaseEntry) getChild(groupPosition, childPosition);
        if (entry == null) {
            return false;
        }
        // Restore entries that cannot be restored are not selectable; every other existing entry
        // is.
        if (entry instanceof BaseRestoreEntry) {
            return ((BaseRestoreEntry) entry).isRestorable();
        }
        return true;
    }

    public void bindGroupView(View view, int groupPosition) {
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.group_title);
            if (textView != null) {
                textView.setText(getGroupTitle(groupPosition));
            }
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if (checkBox != null) {
                boolean selected = isGroupSelectionComplete(groupPosition);
                // The listener is detached before setChecked so that rebinding a recycled row does
                // not fire groupCheckListener and re-select or clear the whole group.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selected);
                checkBox.setTag(groupPosition);
                checkBox.setOnCheckedChangeListener(groupCheckListener);
            }
        }
    }

    public void bindChildView(View view, final int groupPosition, final int childPosition) {
        if (view == null) {
            return;
        }
        BaseEntry entry = (BaseEntry) getChild(groupPosition, childPosition);
        if (entry == null) {
            return;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        if (imageView != null && entry != null) {
            // Shows whatever icon the entry has now; rebinding a row whose icon is already loading
            // or loaded does not queue another task.
            imageView.setImageDrawable(entry.getIcon(context));
            // Load the icon in the background if it is neither loading nor loaded yet
            if (!entry.isIconIniting() && !entry.hasIconInited()) {
                // The task keeps the positions so its completion message can name the row to
                // redraw.
                IconLoadTask task = new IconLoadTask(this, entry, groupPosition, childPosition);
                iconExecutor.execute(task);
            }
        }
        TextView textView = (TextView) view.findViewById(R.id.entry_title);
        if (textView != null && entry != null) {
            textView.setText((entry.getDescription()));
        }
        textView = (TextView) view.findViewById(R.id.entry_summary);
        if (textView != null) {
        	// Summary per type: app restore rows show app-only when data is excluded, otherwise
        	// their restorable state; app backup rows follow backupIncludesData; launcher layout
        	// rows show text only when not restorable; all others hide the line. For example,
        	// without root restoreIncludesData is false, so every AppRestoreEntry reads
        	// entry_state_only_app whatever its state.
        	if (entry instanceof AppRestoreEntry) {
        		textView.setVisibility(View.VISIBLE);
        		if (!restoreIncludesData) {
        			textView.setText(R.string.entry_state_only_app);
        		} else {
        			RestorableState state = ((AppRestoreEntry) entry).getRestorableState();
        			if (state == RestorableState.APP_DATA_RESTORABLE) {
        				textView.setText(R.string.entry_state_app_and_data);
                    } else if (state == RestorableState.APP_RESTORABLE) {
                        textView.setText(R.string.entry_state_only_app);
    				} else {
    					textView.setText("error");
    				}
        		}
            } else if (entry instanceof AppBackupEntry) {
                textView.setVisibility(View.VISIBLE);
                if (!backupIncludesData) {
                    textView.setText(R.string.entry_state_only_app);
                } else {
                    textView.setText(R.string.entry_state_app_and_data);
                }
        	} else if (entry instanceof LauncherLayoutRestoreEntry) {
        		if (!((BaseRestoreEntry) entry).isRestorable()) {
        			textView.setVisibility(View.VISIBLE);
        			textView.setText(R.string.launcher_data_entry_not_restorable);
        		} else {
        			textView.setVisibility(View.GONE);
        		}
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        ImageView privateFlag = (ImageView) view.findViewById(R.id.private_flag);
        if (privateFlag != null) {
        	// The private flag shows only for app backup entries that report a protected app.
        	if (entry instanceof AppBackupEntry && ((AppBackupEntry) entry).isProtectedApp()) {
        		privateFlag.setVisibility(View.VISIBLE);
        	} else {
        		privateFlag.setVisibility(View.GONE);
        	}
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if (checkBox != null) {
            if (entry != null) {
                // Detaching first keeps setChecked from firing childCheckListener, which would
                // otherwise post a group update for every recycled row.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(entry.isSelected());
            }
            // Only restore entries change the checkbox visibility here, hiding it when they cannot
            // be restored.
            if (entry instanceof BaseRestoreEntry) {
                if (!((BaseRestoreEntry) entry).isRestorable()) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                }
            }
            // A new tag on each bind ties the shared listener to this row's current entry and
            // positions, since recycled views move between rows.
            ChildCheckTag tag = new ChildCheckTag(this);
            tag.entry = entry;
            tag.groupPosition = groupPosition;
            tag.childPosition = childPosition;
            checkBox.setTag(tag);
            checkBox.setOnCheckedChangeListener(childCheckListener);
        }
    }

	public void setSelectionListener(EntrySelectionListener listener) {
		this.selectionListener = listener;
	}

	public void setViewListener(AdapterEventListener listener) {
		this.viewListener = listener;
	}

	/**
	 * Does nothing for a null entry or an unchanged state; selecting an already selected entry
	 * neither sets it again nor calls the listener.
	 */
	public void setEntrySelected(BaseEntry entry, boolean isChecked) {
		if (entry != null && entry.isSelected() != isChecked) {
			entry.setSelected(isChecked);
			if (selectionListener != null) {
				selectionListener.onEntrySelected(entry, isChecked);
			}
		}
	}

    @SuppressWarnings("unchecked")
    private synchronized boolean isGroupSelectionComplete(int groupPosition) {
        boolean complete = true;
        List<BaseEntry> group = (List<BaseEntry>) getGroup(groupPosition);
        if (group == null) {
            return false;
        }
        for (BaseEntry entry : group) {
            if (entry == null || entry.isSelected()) {
                continue;
            }
            // Entries that cannot be restored do not count against the group
            if (entry instanceof BaseRestoreEntry && !((BaseRestoreEntry) entry).isRestorable()) {
                continue;
            }
            complete = false;
            break;
        }
        return complete;
    }

    @SuppressWarnings("unchecked")
    public synchronized boolean hasSelectedEntries() {
        int cnt = getGroupCount();
        if (cnt <= 0) {
            return false;
        }
        for (int i = 0; i < cnt; i++) {
            List<BaseEntry> group = (List<BaseEntry>) getGroup(i);
            if (group == null) {
                continue;
            }
            for (BaseEntry entry : group) {
                if (entry.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    private CharSequence getGroupTitle(int groupPosition) {
        CharSequence ret = null;
        if (dataSource != null && groupPosition >= 0 && groupPosition < getGroupCount()) {
            String[] keys = dataSource.getGroupKeys();
            ret = dataSource.getGroupTitle(keys[groupPosition]);
        }
        return ret;
    }

    /**
     * Linear search of the key array; returns -1 for a null key, no data source, no groups or no
     * match, and the first index when a key repeats.
     */
    public int getGroupIndex(String key) {
        int ret = -1;
        if (key != null && dataSource != null) {
            int count = getGroupCount();
            if (count > 0) {
                String[] keys = dataSource.getGroupKeys();
                if (keys != null && keys.length > 0) {
                    for (int i = 0, size = keys.length; i < size; i++) {
                        if (key.equals(keys[i])) {
                            ret = i;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
	public void setGroupSelected(final int groupPosition, boolean isChecked, boolean ignoreRooted) {
        if (groupPosition < 0 || groupPosition > getGroupCount()) {
            return;
        }
        List<BaseEntry> group = (List<BaseEntry>) getGroup(groupPosition);
        if (group == null) {
            return;
        }
        for (BaseEntry entry : group) {
            if (ignoreRooted && entry.isNeedRootAuthority()) {
                continue;
            }
            if (entry instanceof BaseRestoreEntry && !((BaseRestoreEntry) entry).isRestorable()) {
                continue;
            }
            setEntrySelected(entry, isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Intermediate progress is ignored; only onEntryDone refreshes the list.
     */
    @Override
    public void onUpdate(Object progress, Object data) {
    }

    @Override
    public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
    }

    /**
     * Posting to the handler runs notifyDataSetChanged on the handler's thread, whichever thread
     * reports completion.
     */
    @Override
    public void onEntryDone(boolean success, Object results, Object confirm) {
    	// 4097: refresh the whole data set
    	handler.sendEmptyMessage(4097);
    }
}
