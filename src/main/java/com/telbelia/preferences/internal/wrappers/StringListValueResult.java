/*
 * RemoteServiceResult carrying a list of strings, laid out in the Parcel as a count followed by
 * that many strings in list order.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

import java.util.ArrayList;
import java.util.List;

public class StringListValueResult extends RemoteServiceResult<List<String>> {

    public static final Parcelable.Creator<StringListValueResult> CREATOR = new StringListValueResultCreator();

    protected StringListValueResult(Parcel in) {
        super(in);
    }

    protected List<String> readStringList(Parcel in) {
        // The count must come first because it decides how many strings to read; a negative count
        // makes the ArrayList constructor throw IllegalArgumentException.
        int size = in.readInt();
        ArrayList<String> values = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            // Null entries survive the round trip, since readString returns null for a string
            // written as null.
            values.add(in.readString());
        }
        return values;
    }

    @Override
    protected void writeItem(Parcel dest, int flags, List<String> item) {
        writeStringList(dest, flags, item);
    }

    protected void writeStringList(Parcel dest, int flags, List<String> item) {
        dest.writeInt(getItem().size());
        for (String entry : getItem()) {
            dest.writeString(entry);
        }
    }

    @Override
    protected List<String> readItem(Parcel in) {
        return readStringList(in);
    }
}
