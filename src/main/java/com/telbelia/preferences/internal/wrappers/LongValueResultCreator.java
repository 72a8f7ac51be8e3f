/*
 * Parcelable.Creator behind LongValueResult.CREATOR; builds instances through the package-visible
 * protected constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class LongValueResultCreator implements Parcelable.Creator {
    public LongValueResult createFromParcel(Parcel source) {
        return new LongValueResult(source);
    }

    public LongValueResult[] newArray(int size) {
        return new LongValueResult[size];
    }
}
