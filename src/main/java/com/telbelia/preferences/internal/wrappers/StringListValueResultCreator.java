/*
 * Parcelable.Creator behind StringListValueResult.CREATOR; builds instances through the
 * package-visible protected constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class StringListValueResultCreator implements Parcelable.Creator {
    public StringListValueResult createFromParcel(Parcel source) {
        return new StringListValueResult(source);
    }

    public StringListValueResult[] newArray(int size) {
        return new StringListValueResult[size];
    }
}
