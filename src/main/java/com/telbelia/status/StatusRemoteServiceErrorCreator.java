/*
 * Creator behind StatusRemoteServiceError.CREATOR. createFromParcel calls the protected parcel
 * constructor, which it can reach from this same package, and newArray allocates typed arrays.
 */
package com.telbelia.status;

import android.os.Parcel;
import android.os.Parcelable;

final class StatusRemoteServiceErrorCreator implements Parcelable.Creator<StatusRemoteServiceError> {

    @Override
    public StatusRemoteServiceError createFromParcel(Parcel in) {
        return new StatusRemoteServiceError(in);
    }

    @Override
    public StatusRemoteServiceError[] newArray(int size) {
        return new StatusRemoteServiceError[size];
    }
}
