/*
 * Parcelable event carrying an export task's progress as a whole number. The value is written and
 * read back as a single int.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportTaskProgress implements Parcelable {

    /**
     * Stored as given, with no range check; toString appends a percent sign, so 42 prints as
     * percents=42%.
     */
    public final int percents;

    public ExportTaskProgress(int percents) {
        this.percents = percents;
    }

    // parcelable

    private ExportTaskProgress(Parcel src) {
        percents = src.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ExportTaskProgress{" +
                "percents=" + percents + "%" +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(percents);
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR, which calls the
     * private Parcel constructor.
     */
    public final static Creator<ExportTaskProgress> CREATOR = new Creator<ExportTaskProgress>() {
        @Override
        public ExportTaskProgress createFromParcel(Parcel source) {
            return new ExportTaskProgress(source);
        }

        @Override
        public ExportTaskProgress[] newArray(int size) {
            return new ExportTaskProgress[size];
        }
    };
}
