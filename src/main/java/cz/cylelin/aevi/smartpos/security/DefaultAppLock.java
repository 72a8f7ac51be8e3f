/*
 * Keeps the lock state in memory and the passcodes in the default shared preferences. enable must
 * run before locking starts, because it loads the passCodes that isEnabled, checkPassCode and
 * unlock read. The lifecycle callbacks count started activities: each resume decides whether to
 * show AppUnlockActivity, and the last stop locks the app again.
 */
package cz.cylelin.aevi.smartpos.security;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cz.cylelin.smartpos.util.LogUtils;

import java.util.Arrays;

/**
 * The lock itself. While a passcode is set, the app is locked when it is started and whenever all
 * of its activities have gone to the background; the listed activities then show the unlock keypad
 * until the right passcode is entered. The lifecycle methods are fed by Api14AppLock or
 * Api11AppLock.
 */
public class DefaultAppLock extends AbstractAppLock {

    private static final String logTag = LogUtils.getTag(DefaultAppLock.class);

    /**
     * Preference holding the passcodes, separated by commas.
     */
    private static final String PASSCODES_KEY = "prefAppLockPassCodes";

    private final Application app;

    private boolean enabled;

    /**
     * Starts true, so the first listed activity resumed after enable asks for the passcode.
     */
    private boolean locked = true;

    /**
     * Activities started and not stopped yet; zero means the app is in the background.
     */
    private int startedActivities;

    public DefaultAppLock(Application app) {
        this.app = app;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Loads the stored passcodes and starts locking.
     */
    @Override
    public void enable() {
        String stored = getPreferences().getString(PASSCODES_KEY, "");
        // A missing or empty preference gives no passcodes, which keeps isEnabled false. A stored
        // "1234,5678" splits into two accepted codes.
        passCodes = TextUtils.isEmpty(stored) ? new String[0] : stored.split(",");
        enabled = true;
    }

    /**
     * Shows the unlock keypad over the given activity when the app is locked and the activity is
     * one of the listed ones.
     */
    @Override
    public void bindActivity(Activity activity) {
        // Runs on every resume. The full class name must be listed exactly, so a subclass of a
        // listed activity does not match.
        if (isEnabled() && locked && Arrays.asList(activityClassNames).contains(activity.getClass().getName())) {
            LogUtils.debug(logTag, "App is locked, asking for the passcode over " + activity.getClass().getSimpleName());
            activity.startActivity(new Intent(activity, AppUnlockActivity.class));
        }
    }

    /**
     * Stores the passcodes; an empty array turns the lock off.
     */
    @Override
    public void setPassCodes(String[] passCodes) {
        super.setPassCodes(passCodes);
        // Passcodes must not contain commas, since enable splits the stored string at them.
        getPreferences().edit().putString(PASSCODES_KEY, TextUtils.join(",", passCodes)).apply();
        // the one who has just set the passcode needs not enter it now
        locked = false;
    }

    @Override
    public boolean checkPassCode(String passCode) {
        // An exact, case-sensitive match against the loaded codes.
        return Arrays.asList(passCodes).contains(passCode);
    }

    /**
     * True while the lock runs and a passcode is set.
     */
    @Override
    public boolean isEnabled() {
        return enabled && passCodes.length > 0;
    }

    @Override
    public boolean unlock(String passCode) {
        if (checkPassCode(passCode)) {
            locked = false;
        }
        // Returns the lock state rather than the result of the check, so a wrong code entered
        // while already unlocked still returns true.
        return !locked;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    public void onActivityResumed(Activity activity) {
        // Returning from a successful unlock also resumes the activity; locked is false by then,
        // so the keypad is not shown again.
        bindActivity(activity);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // A rotation stops the activity only to start it again at once.
        if (startedActivities <= 0 && !activity.isChangingConfigurations()) {
            locked = true;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
