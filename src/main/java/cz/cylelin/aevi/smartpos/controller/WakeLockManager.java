/*
 * Wraps a single Android partial wake lock so callers can switch CPU keep-awake on and off without
 * counting. acquire creates a new non-reference-counted lock only when none is held. release drops
 * the lock and forgets it, so one release undoes any number of acquire calls.
 */
package cz.cylelin.aevi.smartpos.controller;

import android.content.Context;
import android.os.PowerManager;

import cz.cylelin.smartpos.util.LogUtils;

public class WakeLockManager {

    private static final String TAG = LogUtils.getTag(WakeLockManager.class);
    private final Context context;
    private PowerManager.WakeLock wakeLock;

    public WakeLockManager(Context context) {
        // The application context is kept, so holding this object does not pin an activity.
        this.context = context.getApplicationContext();
    }

    public void acquire() {
        if (isWakeLockHeld()) {
            LogUtils.verbose(TAG, "wake lock already held");
        } else {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TerminalWakeLock");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            LogUtils.verbose(TAG, "Acquiring new wake lock " + wakeLock + " with tag 'TerminalWakeLock'");
        }
    }

    public boolean isWakeLockHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }

    public void release() {
        if (wakeLock != null) {
            LogUtils.verbose(TAG, "Releasing wake lock " + wakeLock);
            wakeLock.release();
            wakeLock = null;
        }
    }
}
