/*
 * Stand-in for the payment SDK's RemoteServiceResult (the SDK library is not to be had): the
 * Parcelable base of a value sent back by one of the SDK's remote services. A subclass says how its
 * item is written to and read from the parcel.
 */
package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class RemoteServiceResult<T> implements Parcelable {

    private final T item;

    protected RemoteServiceResult(Parcel in) {
        item = readItem(in);
    }

    public T getItem() {
        return item;
    }

    protected abstract void writeItem(Parcel dest, int flags, T item);

    protected abstract T readItem(Parcel in);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeItem(dest, flags, item);
    }
}
