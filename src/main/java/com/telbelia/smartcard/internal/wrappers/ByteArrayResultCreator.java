/*
 * Creator behind ByteArrayResult.CREATOR. createFromParcel calls the public parcel constructor,
 * and newArray allocates a typed array of the given size.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class ByteArrayResultCreator implements Parcelable.Creator<ByteArrayResult> {

    @Override
    public ByteArrayResult createFromParcel(Parcel in) {
        return new ByteArrayResult(in);
    }

    @Override
    public ByteArrayResult[] newArray(int size) {
        return new ByteArrayResult[size];
    }

}
