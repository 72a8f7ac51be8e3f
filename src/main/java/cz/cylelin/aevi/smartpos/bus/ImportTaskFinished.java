/*
 * Event reporting whether an import task succeeded. It extends TaskFinished, so the parent's
 * fields go into the Parcel first and the flag follows.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

public class ImportTaskFinished extends TaskFinished {

    public final boolean success;

    public ImportTaskFinished(Object eventBusSource, boolean success) {
        super(eventBusSource);
        this.success = success;
    }

    // parcelable

    ImportTaskFinished(Parcel src) {
        super(src);
        // The flag travels as one byte; writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        success = src.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte)(success ? 1 : 0));
    }

    public final static Parcelable.Creator<ImportTaskFinished> CREATOR = new Parcelable.Creator<ImportTaskFinished>() {
        @Override
        public ImportTaskFinished createFromParcel(Parcel source) {
            return new ImportTaskFinished(source);
        }

        @Override
        public ImportTaskFinished[] newArray(int size) {
            return new ImportTaskFinished[size];
        }
    };
}
