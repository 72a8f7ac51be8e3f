/*
 * Parcelable.Creator behind BooleanValueResult.CREATOR; builds instances through the
 * package-visible protected constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class BooleanValueResultCreator implements Parcelable.Creator {
    public BooleanValueResult createFromParcel(Parcel source) {
        return new BooleanValueResult(source);
    }

    public BooleanValueResult[] newArray(int size) {
        return new BooleanValueResult[size];
    }
}
