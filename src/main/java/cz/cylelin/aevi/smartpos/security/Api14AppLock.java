/*
 * Lock variant that receives activity lifecycle events directly from the platform as
 * Application.ActivityLifecycleCallbacks, which AppLockManager registers it for on API 14 and
 * later. Every lock call and all seven lifecycle callbacks are passed unchanged to one
 * DefaultAppLock, which keeps all the state.
 */
package cz.cylelin.aevi.smartpos.security;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The annotation only marks the class as using API 14 types; creating it on older systems is
 * prevented by the version check in AppLockManager.
 */
@TargetApi(14)
public class Api14AppLock extends AbstractAppLock implements Application.ActivityLifecycleCallbacks {

    private final DefaultAppLock delegate;

    public Api14AppLock(DefaultAppLock delegate) {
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
        // The passcodes go to the delegate, so the passCodes field inherited here keeps its empty
        // default.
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

    /**
     * Each callback below forwards its activity, and its bundle where there is one, to the
     * delegate's method of the same name.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        delegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        delegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        delegate.onActivityStopped(activity);
    }

}
