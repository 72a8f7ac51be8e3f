/*
 * Creator behind BooleanResult.CREATOR. createFromParcel builds a result from the parcel, and
 * newArray allocates a typed array of the requested size.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class BooleanResultCreator implements Parcelable.Creator<BooleanResult> {

    @Override
    public BooleanResult createFromParcel(Parcel in) {
        return new BooleanResult(in);
    }

    @Override
    public BooleanResult[] newArray(int size) {
        return new BooleanResult[size];
    }

}
