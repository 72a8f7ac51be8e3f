/*
 * Makes SystemClock.sleep under Robolectric block the calling thread for the full time with
 * Thread.sleep; a test turns it on by listing it among its @Config shadows.
 */
package cz.cylelin.smartpos;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep that really waits, as on a device: the terminal tasks and host connections
 * poll with it while other threads and sockets work. (Robolectric's own sleep only moves its clock.)
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // sleep declares no exception, so the interrupt flag is set again for the caller's
            // loop to see.
            Thread.currentThread().interrupt();
        }
    }
}
