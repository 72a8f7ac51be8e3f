/*
 * Parcelable failure event of the picture loading, carrying a message but no source. The base gets
 * null, so its source id is 0. The parcel holds the source id first and the message second, and
 * the reading constructor takes them in that order.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture could not be copied or scaled.
 */
public class LoadBitmapError extends TaskFinished {

    public final String message;

    public LoadBitmapError(String message) {
        super(null);
        this.message = message;
    }

    LoadBitmapError(Parcel src) {
        super(src);
        // A null message comes back as null through writeString and readString.
        message = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    public final static Parcelable.Creator<LoadBitmapError> CREATOR = new Parcelable.Creator<LoadBitmapError>() {
        @Override
        public LoadBitmapError createFromParcel(Parcel source) {
            return new LoadBitmapError(source);
        }

        @Override
        public LoadBitmapError[] newArray(int size) {
            return new LoadBitmapError[size];
        }
    };
}
