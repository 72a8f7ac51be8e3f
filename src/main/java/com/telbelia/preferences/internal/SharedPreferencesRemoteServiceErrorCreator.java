/*
 * Parcelable.Creator for SharedPreferencesRemoteServiceError: createFromParcel calls its protected
 * constructor, reachable because both share a package, and newArray allocates typed arrays.
 */
package com.telbelia.preferences.internal;

import android.os.Parcel;
import android.os.Parcelable;

final class SharedPreferencesRemoteServiceErrorCreator implements Parcelable.Creator {
    public SharedPreferencesRemoteServiceError createFromParcel(Parcel source) {
        return new SharedPreferencesRemoteServiceError(source);
    }

    public SharedPreferencesRemoteServiceError[] newArray(int size) {
        return new SharedPreferencesRemoteServiceError[size];
    }
}
