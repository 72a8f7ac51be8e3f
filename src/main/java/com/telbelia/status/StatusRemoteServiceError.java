/*
 * Error type for the status service; it is rebuilt from a Parcel entirely by the
 * RemoteServiceError constructor.
 */
package com.telbelia.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

public class StatusRemoteServiceError extends RemoteServiceError {

    public static final Parcelable.Creator CREATOR = new StatusRemoteServiceErrorCreator();

    protected StatusRemoteServiceError(Parcel in) {
        super(in);
    }
}
