/*
 * Plain holder for a backup's target path and its progress handler.
 */
package com.evrotia.go.backup.pro.mms;

import android.os.Handler;

public class BackupParams {
	public Handler handler;
	public String backupPath;
}
