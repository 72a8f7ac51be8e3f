/*
 * Makes SystemClock.sleep under Robolectric a real Thread.sleep of a tenth of the requested time,
 * so pauses still let other threads work but tests run ten times faster; a test turns it on by
 * listing it among its @Config shadows.
 */
package cz.cylelin.smartpos;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep that really waits, but a tenth of the time: the activation tasks pause
 * for seconds between their steps and wait in sleep loops while other threads work.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class FastSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            // Integer division: 25 ms sleeps 2 ms, and anything under 10 ms sleeps 0 ms.
            Thread.sleep(millis / 10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
