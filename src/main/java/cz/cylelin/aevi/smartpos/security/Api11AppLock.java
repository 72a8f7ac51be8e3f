/*
 * Lock variant that receives activity pause and resume events from the app's event bus, which
 * AppLockManager registers it with. It forwards every call, the two setters included, to a
 * DefaultAppLock, so the fields it inherits keep their defaults.
 */
package cz.cylelin.aevi.smartpos.security;

import android.app.Activity;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.model.ActivityLifecycle;

public class Api11AppLock extends AbstractAppLock {

    private final DefaultAppLock delegate;

    public Api11AppLock(DefaultAppLock delegate) {
        this.delegate = delegate;
    }

    @Override
    public void enable() {
        delegate.enable();
    }

    @Override
    public void bindActivity(Activity activity) {
        delegate.bindActivity(activity);
    }

    @Override
    public void setPassCodes(String[] passCodes) {
        delegate.setPassCodes(passCodes);
    }

    @Override
    public void setActivityClassNames(String[] activityClassNames) {
        delegate.setActivityClassNames(activityClassNames);
    }

    @Override
    public boolean checkPassCode(String passCode) {
        return delegate.checkPassCode(passCode);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public boolean unlock(String passCode) {
        return delegate.unlock(passCode);
    }

    @Subscribe
    public void onActivityPause(ActivityLifecycle.OnPause event) {
        delegate.onActivityPaused(event.activity);
    }

    /**
     * Forwards a resumed activity to the same delegate, so all lock state stays in one place.
     */
    @Subscribe
    public void onActivityResume(ActivityLifecycle.OnResume event) {
        delegate.onActivityResumed(event.activity);
    }

}
