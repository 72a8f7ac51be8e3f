/*
 * Remote result holding one Boolean, stored in the parcel as a single byte. writeItem and readItem
 * override RemoteServiceResult's item hooks and delegate to the helpers here.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class BooleanResult extends RemoteServiceResult {

    public static final Parcelable.Creator<BooleanResult> CREATOR = new BooleanResultCreator();

    public BooleanResult(Parcel in) {
        super(in);
    }

    protected Boolean readBoolean(Parcel in) {
        // Any nonzero byte reads as TRUE, so only 0 gives FALSE.
        return in.readByte() == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    protected void writeBoolean(Parcel dest, int flags, Boolean item) {
        // A null item is written as 0, so it reads back as FALSE rather than null.
        if (item != null && item) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    protected void writeItem(Parcel dest, int flags, Object item) {
        writeBoolean(dest, flags, (Boolean) item);
    }

    @Override
    protected Object readItem(Parcel in) {
        return readBoolean(in);
    }
}
