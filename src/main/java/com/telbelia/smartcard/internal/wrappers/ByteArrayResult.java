/*
 * Remote result holding a byte array, written to the parcel as an int length prefix followed by
 * the array itself.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class ByteArrayResult extends RemoteServiceResult<byte[]> {

    public static final Parcelable.Creator<ByteArrayResult> CREATOR = new ByteArrayResultCreator();

    public ByteArrayResult(Parcel in) {
        super(in);
    }

    @Override
    protected void writeItem(Parcel dest, int flags, byte[] item) {
        if (item == null) {
            // -1 marks null, so readByteArray can return null instead of an empty array.
            dest.writeInt(-1);
        } else {
            dest.writeInt(item.length);
            dest.writeByteArray(item);
        }
    }

    protected byte[] readByteArray(Parcel in) {
        byte[] arrayResult = null;
        int byteLength = in.readInt();
        // Any negative length gives null. For example, a 3-byte array writes 3, so a byte[3] is
        // allocated and then filled from the parcel.
        if (byteLength >= 0) {
            arrayResult = new byte[byteLength];
            in.readByteArray(arrayResult);
        }
        return arrayResult;
    }

    @Override
    protected byte[] readItem(Parcel in) {
        return readByteArray(in);
    }
}
