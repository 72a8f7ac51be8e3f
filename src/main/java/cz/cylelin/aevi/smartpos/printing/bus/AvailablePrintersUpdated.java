/*
 * Moves a set of printers through a Parcel: writeToParcel writes a count and then each printer,
 * and the Parcel constructor, reached through CREATOR, reads that same layout back into a new
 * HashSet.
 */
package cz.cylelin.aevi.smartpos.printing.bus;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.printing.Printer;

import java.util.HashSet;
import java.util.Set;

public class AvailablePrintersUpdated implements Parcelable {

    public final Set<Printer> printers;

    public AvailablePrintersUpdated(Parcel in) {
        // The count comes first so the loop reads exactly as many entries as were written.
        int size = in.readInt();
        this.printers = new HashSet<Printer>();
        for (int i=0; i < size; i++) {
            printers.add(in.<Printer>readParcelable(Printer.class.getClassLoader()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This layout must match the order the Parcel constructor reads.
        dest.writeInt(printers.size());
        for (Printer printer : printers) {
            dest.writeParcelable(printer, flags);
        }
    }

    public static final Creator<AvailablePrintersUpdated> CREATOR = new Creator<AvailablePrintersUpdated>() {
        @Override
        public AvailablePrintersUpdated createFromParcel(Parcel in) {
            return new AvailablePrintersUpdated(in);
        }

        @Override
        public AvailablePrintersUpdated[] newArray(int size) {
            return new AvailablePrintersUpdated[size];
        }
    };
}
