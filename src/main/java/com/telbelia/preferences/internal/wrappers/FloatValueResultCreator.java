/*
 * Parcelable.Creator behind FloatValueResult.CREATOR; builds instances through the package-visible
 * protected constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class FloatValueResultCreator implements Parcelable.Creator {
    public FloatValueResult createFromParcel(Parcel source) {
        return new FloatValueResult(source);
    }

    public FloatValueResult[] newArray(int size) {
        return new FloatValueResult[size];
    }
}
