/*
 * Stand-in for the payment SDK's BundleWrapper (the SDK library is not to be had): the base of the
 * SDK's requests, results and configuration, which keep all their values in one Bundle so that they
 * travel in an Intent or come back from a ContentProvider call.
 */
package com.telbelia.helpers;

import android.os.Bundle;

public class BundleWrapper {

    private final Bundle bundle;

    protected BundleWrapper() {
        this(new Bundle());
    }

    protected BundleWrapper(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
