/*
 * Runs on the adapter's icon pool and loads one entry's icon unless it is already loaded. When
 * loadIcon reports success, it posts a 4100 message that carries the row positions, so the handler
 * tells the view listener to redraw that child on the handler's thread.
 */
package com.evrotia.go.backup.pro.ui;

import android.os.Message;

import com.evrotia.go.backup.pro.data.BaseEntry;

class IconLoadTask implements Runnable {
    private BaseEntry entry;
    private int groupPosition;
    private int childPosition;
	final BackupRecordAdapter owner;
    
    public IconLoadTask(BackupRecordAdapter owner, BaseEntry entry, int groupPosition, int childPosition) {
		this.owner = owner;
		this.entry = entry;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void run() {
        if (entry != null && !entry.hasIconInited() && entry.loadIcon(owner.context)) {
            // 4100: the child's icon has been loaded
            Message msg = Message.obtain(owner.handler, 4100, groupPosition, childPosition);
            msg.sendToTarget();
        }
    }
}
