/*
 * Parcelable.Creator behind SharedPreferenceTypeResult.CREATOR; builds instances through the
 * package-visible protected constructor and allocates typed arrays.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

final class SharedPreferenceTypeResultCreator implements Parcelable.Creator {
    public SharedPreferenceTypeResult createFromParcel(Parcel source) {
        return new SharedPreferenceTypeResult(source);
    }

    public SharedPreferenceTypeResult[] newArray(int size) {
        return new SharedPreferenceTypeResult[size];
    }
}
