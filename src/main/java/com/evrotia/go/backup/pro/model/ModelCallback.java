/*
 * Receives each BackupItem result through onItemResult and a completion signal through onFinished.
 */
package com.evrotia.go.backup.pro.model;

import com.evrotia.go.backup.pro.data.BackupItem;

public interface ModelCallback {
	void onItemResult(BackupItem item);

	void onFinished();
}
