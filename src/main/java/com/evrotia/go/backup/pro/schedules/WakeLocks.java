package com.evrotia.go.backup.pro.schedules;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Holds a single partial wake lock while scheduled backups run.
 */
public class WakeLocks {
    /**
     * Null whenever no lock is held. Acquiring again while held does nothing, so locks never stack
     * and one release frees it.
     */
    private static WakeLock wakeLock;

    /**
     * Creates a wake lock.
     */
    public static WakeLock createWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GOBackup");
    }

    /**
     * Acquire a wake lock and hold it.
     */
    public static void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            wakeLock = createWakeLock(context);
            wakeLock.acquire();
        }
    }

    /**
     * Release the wake lock.
     */
    public static void releaseWakeLock() {
        // Does nothing when no lock is held.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
