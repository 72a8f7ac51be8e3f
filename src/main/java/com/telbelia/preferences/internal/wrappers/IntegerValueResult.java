/*
 * RemoteServiceResult carrying an Integer: writeItem and readItem delegate to helpers that write
 * and read one int in the Parcel.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class IntegerValueResult extends RemoteServiceResult<Integer> {

    public static final Parcelable.Creator<IntegerValueResult> CREATOR = new IntegerValueResultCreator();

    protected IntegerValueResult(Parcel in) {
        super(in);
    }

    /**
     * Autoboxed from the parcel's int, so the value read back is never null.
     */
    protected Integer readInteger(Parcel in) {
        return in.readInt();
    }

    protected void writeInteger(Parcel dest, int flags, Integer item) {
        // A null item throws NullPointerException on unboxing.
        dest.writeInt(item);
    }

    @Override
    protected void writeItem(Parcel dest, int flags, Integer item) {
        writeInteger(dest, flags, item);
    }

    @Override
    protected Integer readItem(Parcel in) {
        return readInteger(in);
    }
}
