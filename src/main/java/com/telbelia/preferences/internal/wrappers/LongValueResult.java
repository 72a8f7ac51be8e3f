/*
 * RemoteServiceResult carrying a Long: writeItem and readItem delegate to helpers that write and
 * read one long in the Parcel.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class LongValueResult extends RemoteServiceResult<Long> {

    public static final Parcelable.Creator<LongValueResult> CREATOR = new LongValueResultCreator();

    protected LongValueResult(Parcel in) {
        super(in);
    }

    protected Long readLong(Parcel in) {
        return in.readLong();
    }

    protected void writeLong(Parcel dest, int flags, Long item) {
        // A null item throws NullPointerException on unboxing; the read side takes back exactly
        // this one long.
        dest.writeLong(item);
    }

    @Override
    protected void writeItem(Parcel dest, int flags, Long item) {
        writeLong(dest, flags, item);
    }

    @Override
    protected Long readItem(Parcel in) {
        return readLong(in);
    }
}
