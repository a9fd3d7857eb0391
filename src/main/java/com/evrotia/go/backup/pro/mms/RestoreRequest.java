/*
 * Carries the Handler for progress messages and the backup root path, both required by
 * MmsRestorer.startRestore.
 */
package com.evrotia.go.backup.pro.mms;

import android.os.Handler;

public class RestoreRequest{
	 public Handler handler;
     public String path;
}
