/*
 * Parcelable.Creator behind IntegerValueResult.CREATOR; builds instances through the
 * package-visible protected constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class IntegerValueResultCreator implements Parcelable.Creator {
    public IntegerValueResult createFromParcel(Parcel source) {
        return new IntegerValueResult(source);
    }

    public IntegerValueResult[] newArray(int size) {
        return new IntegerValueResult[size];
    }
}
