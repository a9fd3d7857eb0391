package com.evrotia.go.backup.pro.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the looper of the thread that built the adapter. For 4100 and 4101, arg1 is the group
 * position and arg2 the child position. Unknown codes are ignored.
 */
class AdapterMessageHandler extends Handler {
	final BackupRecordAdapter owner;

	AdapterMessageHandler(BackupRecordAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4097:
			// refresh the whole data set
			owner.notifyDataSetChanged();
			break;
		case 4100:
			// a child's icon has been loaded
			if (owner.viewListener != null) {
				owner.viewListener.onChildUpdated(owner, msg.arg1, msg.arg2);
			}
			break;
		case 4101:
			// a child's selection changed its group
			if (owner.viewListener != null) {
				owner.viewListener.onGroupUpdated(owner, msg.arg1);
			}
			break;
		default:
			break;
		}
	}
}
