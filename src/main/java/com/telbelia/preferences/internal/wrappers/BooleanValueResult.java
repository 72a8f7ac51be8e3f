/*
 * RemoteServiceResult carrying a Boolean: writeItem and readItem delegate to helpers that send the
 * value across a Parcel as text.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class BooleanValueResult extends RemoteServiceResult<Boolean> {

    public static final Parcelable.Creator<BooleanValueResult> CREATOR = new BooleanValueResultCreator();

    protected BooleanValueResult(Parcel in) {
        super(in);
    }

    protected Boolean readBoolean(Parcel in) {
        // Boolean.valueOf yields true only for "true" ignoring case, so any other text, including
        // null, reads back as false.
        return Boolean.valueOf(in.readString());
    }

    protected void writeBoolean(Parcel dest, int flags, Boolean item) {
        dest.writeString(item.toString());
    }

    @Override
    protected void writeItem(Parcel dest, int flags, Boolean item) {
        writeBoolean(dest, flags, item);
    }

    @Override
    protected Boolean readItem(Parcel in) {
        return readBoolean(in);
    }
}
