/*
 * Runs posted Runnables in order on one background thread that is created when the class loads.
 */
package com.evrotia.go.backup.pro.schedules;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandler {

	private static final HandlerThread thread = new HandlerThread("AsyncHandler");
	static {
		// This must run before the handler field below is built, because getLooper needs a thread
		// that has already started.
		thread.start();
	}
	
	private static final Handler handler = new Handler(thread.getLooper());

	public static void post(Runnable runnable) {
		handler.post(runnable);
	}
}
