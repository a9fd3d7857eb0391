/*
 * Serves every group checkbox: it reads the Integer group position from the tag and selects or
 * clears the whole group, without skipping entries that need root.
 */
package com.evrotia.go.backup.pro.ui;

import android.widget.CompoundButton;

class GroupCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final BackupRecordAdapter owner;

	GroupCheckChangeListener(BackupRecordAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object tag = buttonView.getTag();
		if (tag != null && tag instanceof Integer) {
			int groupPosition = (Integer) tag;
			owner.setGroupSelected(groupPosition, isChecked, false);
		}
	}
}
