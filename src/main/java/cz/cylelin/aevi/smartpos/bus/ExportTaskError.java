/*
 * Event reporting that an export task ended with an error message. It extends TaskFinished, so
 * writeToParcel lets the parent write its fields first and then appends the message. The Parcel
 * constructor reads back in that same order.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportTaskError extends TaskFinished {

    public final String message;

    public ExportTaskError(Object eventBusSource, String message) {
        super(eventBusSource);
        this.message = message;
    }

    // parcelable

    ExportTaskError(Parcel src) {
        super(src);
        // Read only after super(src) has consumed the parent's fields, mirroring the write order
        // in writeToParcel; reversing either side would misread the stream.
        message = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ExportTaskError{" +
                "message='" + message + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    public final static Parcelable.Creator<ExportTaskError> CREATOR = new Parcelable.Creator<ExportTaskError>() {
        @Override
        public ExportTaskError createFromParcel(Parcel source) {
            return new ExportTaskError(source);
        }

        @Override
        public ExportTaskError[] newArray(int size) {
            return new ExportTaskError[size];
        }
    };
}
