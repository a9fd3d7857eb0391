/*
 * Callback given an entry and whether it is selected.
 */
package com.evrotia.go.backup.pro.data;

public interface EntrySelectionListener {
    public void onEntrySelected(BaseEntry entry, boolean selected);
}
