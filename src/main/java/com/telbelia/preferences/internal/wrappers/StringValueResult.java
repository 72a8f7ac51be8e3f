/*
 * RemoteServiceResult carrying one String; writeItem and readItem delegate to helpers that pass it
 * straight through Parcel's string methods.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class StringValueResult extends RemoteServiceResult<String> {

    public static final Parcelable.Creator<StringValueResult> CREATOR = new StringValueResultCreator();

    protected StringValueResult(Parcel in) {
        super(in);
    }

    protected String readString(Parcel in) {
        return in.readString();
    }

    @Override
    protected void writeItem(Parcel dest, int flags, String item) {
        writeString(dest, flags, item);
    }

    protected void writeString(Parcel dest, int flags, String item) {
        // Parcel accepts a null string here, and readString on the other side returns it as null.
        dest.writeString(item);
    }

    @Override
    protected String readItem(Parcel in) {
        return readString(in);
    }
}
