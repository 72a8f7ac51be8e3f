/*
 * Pairs a Manufacturer with a BluetoothDevice. The pair can be sent through a Parcel and is
 * compared by both values.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.helpers.TerminalBluetoothHelper;

public class Printer implements Parcelable {

    private Manufacturer manufacturer;
    private BluetoothDevice device;

    public Printer(Parcel parcel) {
        // The manufacturer travels as its enum ordinal, so reordering or inserting Manufacturer
        // constants changes which one a given ordinal maps to. An ordinal out of range throws
        // ArrayIndexOutOfBoundsException.
        manufacturer = Manufacturer.values()[parcel.readInt()];
        device = parcel.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public Printer (Manufacturer manufacturer, BluetoothDevice device) {
        this.manufacturer = manufacturer;
        this.device = device;
    }

    public Manufacturer getManufacturer() {
        return manufacturer;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return TerminalBluetoothHelper.getDeviceName(device);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Printer)) return false;

        Printer printer = (Printer) o;

        if (manufacturer != printer.manufacturer) return false;
        // device must be non-null here and in hashCode.
        if (!device.equals(printer.device)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashing only the device matches equals, because equal printers always have equal
        // devices. Printers that differ only in manufacturer get the same hash but stay unequal.
        return device.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, ordinal then device, must match the Parcel constructor.
        dest.writeInt(manufacturer.ordinal());
        dest.writeParcelable(device, flags);
    }

    public static final Creator<Printer> CREATOR = new Creator<Printer>() {
        @Override
        public Printer createFromParcel(Parcel source) {
            return new Printer(source);
        }

        @Override
        public Printer[] newArray(int size) {
            return new Printer[size];
        }
    };

}
