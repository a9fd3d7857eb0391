/*
 * Callback for an item whose checked state changes, given the item and its new state.
 */
package com.evrotia.go.backup.pro;

interface ItemCheckListener {

    void onItemCheckChanged(Object item, boolean checked);
}
