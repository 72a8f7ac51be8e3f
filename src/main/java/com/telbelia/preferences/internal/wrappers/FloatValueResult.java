/*
 * RemoteServiceResult carrying a Float: writeItem and readItem delegate to helpers that write and
 * read one float in the Parcel.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class FloatValueResult extends RemoteServiceResult<Float> {

    public static final Parcelable.Creator<FloatValueResult> CREATOR = new FloatValueResultCreator();

    protected FloatValueResult(Parcel in) {
        super(in);
    }

    protected Float readFloat(Parcel in) {
        return in.readFloat();
    }

    protected void writeFloat(Parcel dest, int flags, Float item) {
        // Unboxing means a null item throws NullPointerException; the read side must take back
        // exactly the one float written here.
        dest.writeFloat(item);
    }

    @Override
    protected void writeItem(Parcel dest, int flags, Float item) {
        writeFloat(dest, flags, item);
    }

    @Override
    protected Float readItem(Parcel in) {
        return readFloat(in);
    }
}
