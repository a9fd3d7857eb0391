/*
 * Base for backup items that keep entries in named groups, each group a list filled by addEntry or
 * addEntries and filtered by the subclass's acceptsEntry. Readers fetch groups, counts and entries
 * by key and index, getting null or zero for unknown groups or out-of-range indexes rather than an
 * exception. Selection is kept on each BaseEntry; the store gathers selected entries across groups
 * or sets them all at once. The id comes from the subclass's date.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class EntryGroupStore implements BackupItem {

    private Context context;
    private HashMap entriesByGroup;

    public EntryGroupStore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(getClass().getName() + " context cannot be null!");
        }
        // Keeps the application context rather than the one passed in, so a short-lived context
        // such as an Activity is not held.
        this.context = context.getApplicationContext();
        entriesByGroup = new HashMap();
    }

    @Override
    public long getId() {
        Date date = getDate();
        // Example: a date at the epoch gives 0, while a null date gives -1.
        return date != null ? date.getTime() : -1;
    }

    @Override
    public int getGroupCount() {
        return entriesByGroup == null ? 0 : entriesByGroup.size();
    }

    @Override
    public Object getGroup(String group) {
        return group == null || entriesByGroup == null ? null : entriesByGroup.get(group);
    }

    @Override
    public String[] getGroupKeys() {
        String[] result = null;
        if (entriesByGroup == null) {
            return null;
        }
        Set keys = entriesByGroup.keySet();
        result = new String[keys.size()];
        // toArray fills the pre-sized array, so the order follows the HashMap keys and is not
        // fixed.
        result = (String[]) keys.toArray(result);
        return result;
    }

    @Override
    public CharSequence getGroupTitle(String group) {

        // Only the two known group keys have titles; any other key yields null.
        if ("group_app".equals(group)) {
            return context.getString(R.string.group_app);
        } else if ("group_system".equals(group)) {
            return context.getString(R.string.group_system);
        }

        return null;
    }

    @Override
    public int getEntryCount(String group) {
        List entries;

        return group == null || entriesByGroup == null ? 0
                : (entries = (List) entriesByGroup.get(group)) == null ? 0 : entries.size();
    }

    @Override
    public Object getEntry(String group, int index) {
        if (group == null || entriesByGroup == null) {
            return null;
        }
        List entries = (List) entriesByGroup.get(group);

        int size = entries == null ? 0 : entries.size();

        // Example: with 3 entries, index 3 or -1 returns null instead of throwing.
        if (size == 0 || index < 0 || index >= size) {
            return null;
        }
        return entries.get(index);
    }

    public void addEntries(String group, Collection entries) {
        if (group == null || AppUtils.isEmpty(entries)) {
            return;
        }

        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            // Each element must be a BaseEntry, or the cast throws a ClassCastException.
            BaseEntry entry = (BaseEntry) iter.next();
            addEntry(group, entry);
        }
    }

    public void addEntry(String group, BaseEntry entry) {
        if (group == null) {
            return;
        }
        // Entries the subclass rejects are dropped silently.
        if (!acceptsEntry(entry)) {
            return;
        }

        List entries = (List) entriesByGroup.get(group);
        // A group's list is created with its first accepted entry, so a group key exists only once
        // something has been added to it.
        if (entries == null) {
            entries = new ArrayList();
            entriesByGroup.put(group, entries);
        }

        entries.add(entry);

    }

    public List getSelectedEntries() {
        // Stays null when nothing is selected, so callers get null rather than an empty list.
        List selectedEntries = null;
        if (entriesByGroup == null || entriesByGroup.size() < 1) {
            return null;
        }

        for (Iterator iter = entriesByGroup.values().iterator(); iter.hasNext();) {
            List entries = (List) iter.next();

            for (Iterator keyIter = entries.iterator(); keyIter.hasNext();) {
                BaseEntry entry = (BaseEntry) keyIter.next();
                if (entry.isSelected()) {
                    if (selectedEntries == null) {
                        selectedEntries = new ArrayList();
                    }
                    selectedEntries.add(entry);
                }
            }
        }

        return selectedEntries;
    }

    protected abstract boolean acceptsEntry(BaseEntry entry);

    public void setAllSelected(boolean selected) {
        for (Iterator iter = entriesByGroup.values().iterator(); iter.hasNext();) {
            List entries = (List) iter.next();

            for (Iterator keyIter = entries.iterator(); keyIter.hasNext();) {
                BaseEntry entry = (BaseEntry) keyIter.next();
                entry.setSelected(selected);
            }
        }
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * 
     * @return An Iterator of List.
     */
    public Iterator iterateEntries() {
        return entriesByGroup.values().iterator();
    }

    public void clearEntries() {
        // Clearing each list first also empties any list a caller got earlier from getGroup, not
        // only the map.
        for (Iterator it = entriesByGroup.values().iterator(); it.hasNext();) {
            List list = (List) it.next();
            list.clear();
        }
        entriesByGroup.clear();
    }

    public boolean isEmpty() {
        // Counts groups, not entries.
        return entriesByGroup == null || entriesByGroup.size() < 1;
    }
}
