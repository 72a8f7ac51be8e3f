/*
 * Creator behind SmartCardRemoteServiceError.CREATOR. createFromParcel passes the parcel to the
 * protected constructor, which it can reach because both share this package, and newArray
 * allocates typed arrays.
 */
package com.telbelia.smartcard.internal;

import android.os.Parcel;
import android.os.Parcelable;

final class SmartCardRemoteServiceErrorCreator implements Parcelable.Creator<SmartCardRemoteServiceError> {

    @Override
    public SmartCardRemoteServiceError createFromParcel(Parcel in) {
        return new SmartCardRemoteServiceError(in);
    }

    @Override
    public SmartCardRemoteServiceError[] newArray(int size) {
        return new SmartCardRemoteServiceError[size];
    }
}
