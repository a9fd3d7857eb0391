/*
 * Forwards a checkbox change to BatchDeleteAdapter.setItemChecked for the list position captured
 * when the row was bound, so the adapter's checked state follows the checkbox.
 */
package com.evrotia.go.backup.pro;

import android.widget.CompoundButton;

/**
 * Check box listener used by BatchDeleteAdapter.
 */
class BatchDeleteCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BatchDeleteAdapter owner;
    final int position;

    BatchDeleteCheckListener(BatchDeleteAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.setItemChecked(position, isChecked);
    }
}
