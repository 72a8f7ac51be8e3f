/*
 * Lazily created single instance that builds the app lock in init, choosing the variant by SDK
 * version, and hands it out through getAppLock. The lock is enabled before it starts receiving
 * activity events.
 */
package cz.cylelin.aevi.smartpos.security;

import android.app.Application;
import android.os.Build;

import cz.cylelin.smartpos.bus.SmartPosBus;

public class AppLockManager {

    private static AppLockManager instance;

    private AbstractAppLock appLock;

    public static AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    public void init(Application app) {
        // Below API 11 no lock is built, so appLock stays null, isAvailable returns false and
        // getAppLock returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DefaultAppLock delegate = new DefaultAppLock(app);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                appLock = new Api14AppLock(delegate);
                // The lock is enabled before it is registered, so the first lifecycle callback
                // already reaches an enabled delegate.
                appLock.enable();
                app.registerActivityLifecycleCallbacks((Api14AppLock) appLock);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                appLock = new Api11AppLock(delegate);
                appLock.enable();
                SmartPosBus.getBus().register(appLock);
            }
        }
    }

    /**
     * Returns false until init has run and built a lock.
     */
    public boolean isAvailable() {
        boolean available = true;
        if (appLock == null) {
            available = false;
        } else if ((appLock instanceof Api11AppLock || appLock instanceof Api14AppLock) &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            available = false;
        }
        return available;
    }

    public AbstractAppLock getAppLock() {
        return appLock;
    }

}
