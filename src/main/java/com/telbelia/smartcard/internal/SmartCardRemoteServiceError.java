/*
 * Error type for the smart card service; it is rebuilt from a Parcel entirely by the
 * RemoteServiceError constructor.
 */
package com.telbelia.smartcard.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

public class SmartCardRemoteServiceError extends RemoteServiceError {

    public static final Parcelable.Creator CREATOR = new SmartCardRemoteServiceErrorCreator();

    protected SmartCardRemoteServiceError(Parcel in) {
        super(in);
    }
}
