/*
 * Stand-in for the payment SDK's RemoteServiceError (the SDK library is not to be had): the
 * Parcelable base of the errors that the SDK's remote services (preferences, smart card, status)
 * send back. The subclasses add only their CREATOR.
 */
package com.telbelia.helpers.services;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteServiceError implements Parcelable {

    protected RemoteServiceError(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
