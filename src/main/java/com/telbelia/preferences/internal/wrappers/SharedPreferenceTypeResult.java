/*
 * RemoteServiceResult carrying a SharedPreferenceType, sent through a Parcel as the constant's
 * string form and rebuilt by name on reading.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.preferences.internal.SharedPreferenceType;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class SharedPreferenceTypeResult extends RemoteServiceResult<SharedPreferenceType> {

    public static final Parcelable.Creator<SharedPreferenceTypeResult> CREATOR = new SharedPreferenceTypeResultCreator();

    protected SharedPreferenceTypeResult(Parcel in) {
        super(in);
    }

    protected SharedPreferenceType readType(Parcel in) {
        // valueOf accepts only an exact constant name and throws IllegalArgumentException
        // otherwise, so this round trip relies on writeType's toString returning that name.
        return SharedPreferenceType.valueOf(in.readString());
    }

    protected void writeType(Parcel dest, int flags, SharedPreferenceType item) {
        dest.writeString(item.toString());
    }

    @Override
    protected void writeItem(Parcel dest, int flags, SharedPreferenceType item) {
        writeType(dest, flags, item);
    }

    @Override
    protected SharedPreferenceType readItem(Parcel in) {
        return readType(in);
    }
}
