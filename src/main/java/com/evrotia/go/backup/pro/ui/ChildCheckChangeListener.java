/*
 * Serves every child checkbox: it reads the ChildCheckTag placed by bindChildView and updates that
 * entry's selection through the adapter. It then posts a 4101 message so that the handler asks the
 * view listener to redraw the child's group. Tags of any other type are ignored.
 */
package com.evrotia.go.backup.pro.ui;

import android.os.Message;
import android.widget.CompoundButton;

import com.evrotia.go.backup.pro.data.BaseEntry;

class ChildCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final BackupRecordAdapter owner;

	ChildCheckChangeListener(BackupRecordAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object tag = buttonView.getTag();
		if (tag != null && tag instanceof ChildCheckTag) {
			ChildCheckTag checkTag = (ChildCheckTag) tag;
			BaseEntry entry = checkTag.entry;
			owner.setEntrySelected(entry, isChecked);
			// 4101: the group containing this child needs updating
			Message msg = Message.obtain(owner.handler, 4101, checkTag.groupPosition, checkTag.childPosition);
			msg.sendToTarget();
		}
	}
}
