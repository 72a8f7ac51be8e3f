/*
 * Event reporting that an export task succeeded, carrying the Uri of the exported output. It
 * extends TaskFinished, so the parent's fields go into the Parcel before the Uri.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ExportTaskSuccess extends TaskFinished {

    public final Uri uri;

    public ExportTaskSuccess(Object eventBusSource, Uri uri) {
        super(eventBusSource);
        this.uri = uri;
    }

    // parcelable

    ExportTaskSuccess(Parcel src) {
        super(src);
        // Uri's own class loader is passed so readParcelable can find Uri's creator; the value
        // written with flags 0 below comes back as the same Uri, or null if null was written.
        uri = src.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ExportTaskSuccess{" +
                "uri=" + uri +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(uri, 0);
    }

    public final static Parcelable.Creator<ExportTaskSuccess> CREATOR = new Parcelable.Creator<ExportTaskSuccess>() {
        @Override
        public ExportTaskSuccess createFromParcel(Parcel source) {
            return new ExportTaskSuccess(source);
        }

        @Override
        public ExportTaskSuccess[] newArray(int size) {
            return new ExportTaskSuccess[size];
        }
    };
}
