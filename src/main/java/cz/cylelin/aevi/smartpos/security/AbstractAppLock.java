/*
 * Base type for an app lock: it holds the passcodes and the names of the activities that ask for
 * one, both empty until set. Subclasses provide enabling, activity binding, passcode checks and
 * unlocking.
 */
package cz.cylelin.aevi.smartpos.security;

import android.app.Activity;

public abstract class AbstractAppLock {

    protected int lockMode = 1;
    protected String[] passCodes = new String[0];
    /**
     * Names of the activities that ask for the passcode.
     */
    protected String[] activityClassNames = new String[0];

    public abstract void enable();

    public abstract void bindActivity(Activity activity);

    public void setPassCodes(String[] passCodes) {
        this.passCodes = passCodes;
    }

    public void setActivityClassNames(String[] activityClassNames) {
        this.activityClassNames = activityClassNames;
    }

    public abstract boolean checkPassCode(String passCode);

    public abstract boolean isEnabled();

    public abstract boolean unlock(String passCode);

}
