/*
 * Parcelable request to show a progress dialog with an optional title and message. Both texts
 * cross the Parcel as plain strings, title first and then message, and the reading constructor
 * follows the same order.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.util.StringUtils;

public class ShowProgressDialog implements Parcelable {

    public final CharSequence title;

    public final CharSequence message;

    public ShowProgressDialog(CharSequence title, CharSequence message) {
        this.title = title;
        this.message = message;
    }

    // parcelable

    ShowProgressDialog(Parcel src) {
        // Strings come back without any styling the original CharSequence had. A value
        // StringUtils.isEmpty reports as empty becomes null, so receivers test for null rather
        // than for an empty string.
        CharSequence text = src.readString();
        title = StringUtils.isEmpty(text) ? null : text;
        text = src.readString();
        message = StringUtils.isEmpty(text) ? null : text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ShowProgressDialog{" +
                "title=" + title +
                ", message=" + message +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each CharSequence is turned into a String via StringUtils.toStringSafe, because
        // writeString accepts only String.
        dest.writeString(StringUtils.toStringSafe(title, false));
        dest.writeString(StringUtils.toStringSafe(message, false));
    }

    public final static Creator<ShowProgressDialog> CREATOR = new Creator<ShowProgressDialog>() {
        @Override
        public ShowProgressDialog createFromParcel(Parcel source) {
            return new ShowProgressDialog(source);
        }

        @Override
        public ShowProgressDialog[] newArray(int size) {
            return new ShowProgressDialog[size];
        }
    };
}
