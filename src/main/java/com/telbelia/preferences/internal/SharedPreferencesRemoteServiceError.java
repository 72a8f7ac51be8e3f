/*
 * Parcelable error type for the shared preferences service; CREATOR rebuilds it from a Parcel
 * through the parent's parcel constructor.
 */
package com.telbelia.preferences.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

public class SharedPreferencesRemoteServiceError extends RemoteServiceError {

    public static final Parcelable.Creator CREATOR = new SharedPreferencesRemoteServiceErrorCreator();

    protected SharedPreferencesRemoteServiceError(Parcel in) {
        super(in);
    }
}
