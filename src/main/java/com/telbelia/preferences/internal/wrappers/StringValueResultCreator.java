package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind StringValueResult.CREATOR; builds instances through the
 * package-visible protected constructor.
 */
final class StringValueResultCreator implements Parcelable.Creator {
    public StringValueResult createFromParcel(Parcel source) {
        return new StringValueResult(source);
    }

    public StringValueResult[] newArray(int size) {
        return new StringValueResult[size];
    }
}
