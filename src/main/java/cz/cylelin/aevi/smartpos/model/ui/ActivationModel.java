/*
 * Holds the state for terminal activation: an ordered set of Bluetooth devices, the address of the
 * chosen one, and an optional progress-dialog description. The chosen device is not stored but
 * found on demand by matching its address against the set, so the address may be set before or
 * after the devices arrive. The dialog description is Parcelable, so it can be written to a Parcel
 * and rebuilt from one.
 */
package cz.cylelin.aevi.smartpos.model.ui;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.model.BluetoothDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActivationModel {

    /**
     * LinkedHashSet keeps insertion order and drops entries equal to ones already present, so
     * getDeviceAddresses and getDevices list the devices in the same order.
     */
    private final Set<BluetoothDevice> devices;

    /**
     * May name a device that is not in the set; lookups then return null.
     */
    private String currentDeviceAddress;

    private Dialog dialog;


    public ActivationModel(String currentDeviceAddress) {
        this.currentDeviceAddress = currentDeviceAddress;
        this.devices = new LinkedHashSet<>();
    }

    /**
     * Null when no address is set or no device in the set matches it.
     */
    public String getCurrentDeviceName() {
        BluetoothDevice bluetoothDevice = getCurrentDevice();
        return bluetoothDevice == null ? null : bluetoothDevice.getName();
    }

    public void setCurrentDevice(String currentDeviceAddress) {
        this.currentDeviceAddress = currentDeviceAddress;
    }

    /**
     * Linear scan comparing addresses case-insensitively, so upper-case and lower-case spellings
     * of one address select the same device; the first match in insertion order wins.
     */
    public BluetoothDevice getCurrentDevice() {
        if (currentDeviceAddress != null) {
            for (BluetoothDevice device : devices) {
                if (currentDeviceAddress.equalsIgnoreCase(device.getAddress())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only if at least one device not already in the set was added.
     */
    public boolean addDevices(ArrayList<BluetoothDevice> devices) {
        return this.devices.addAll(devices);
    }

    public void clearDevices() {
        devices.clear();
    }

    /**
     * Indexes line up with getDevices(), so position 2 in this array and position 2 in that list
     * are the same device as long as the set is not changed in between.
     */
    public CharSequence[] getDeviceAddresses() {
        CharSequence[] addresses = new CharSequence[devices.size()];
        int i = 0;
        for (BluetoothDevice device : devices) {
            addresses[i++] = device.getAddress();
        }
        return addresses;
    }

    public List<BluetoothDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    /**
     * Replaces any earlier dialog description; the title is fixed, the message and cancel action
     * come from the caller, and the negative button always shows the cancel label.
     */
    public void registerProgressDialog(int actionNegative, int message) {
        dialog = new Dialog();
        dialog.titleId = R.string.title_terminal_activation;
        dialog.messageId = message;
        dialog.negativeButton = new Button();
        dialog.negativeButton.type = DialogInterface.BUTTON_NEGATIVE;
        dialog.negativeButton.visibility = View.VISIBLE;
        dialog.negativeButton.textId = R.string.cancel;
        dialog.negativeButton.cancelActionId = actionNegative;
    }

    public void unregisterProgressDialog() {
        dialog = null;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Parcel layout: title id, message id, a presence byte for the button, then the button's type,
     * text id, cancel action id and visibility; the Parcel constructor reads in exactly this
     * order, so both sides must change together.
     */
    public static class Dialog implements Parcelable {

        public int titleId;

        public int messageId;

        public Button negativeButton;

        public Dialog() {
        }

        Dialog(Parcel in) {
            titleId = in.readInt();
            messageId = in.readInt();

            // A zero byte means no button was written, leaving negativeButton null.
            boolean hasButton = in.readByte() != 0;
            if (hasButton) {
                negativeButton = new Button();
                negativeButton.type = in.readInt();
                negativeButton.textId = in.readInt();
                negativeButton.cancelActionId = in.readInt();
                negativeButton.visibility = in.readInt();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(titleId);
            dest.writeInt(messageId);

            // Button is not Parcelable, so its four fields are written inline after a 1/0 flag.
            dest.writeByte((byte)(negativeButton == null ? 0 : 1));
            if (negativeButton != null) {
                dest.writeInt(negativeButton.type);
                dest.writeInt(negativeButton.textId);
                dest.writeInt(negativeButton.cancelActionId);
                dest.writeInt(negativeButton.visibility);
            }
        }

        public static final Parcelable.Creator<Dialog> CREATOR = new Parcelable.Creator<Dialog>() {

            @Override
            public Dialog createFromParcel(Parcel source) {
                return new Dialog(source);
            }

            @Override
            public Dialog[] newArray(int size) {
                return new Dialog[size];
            }
        };
    }

    /**
     * Plain holder for the negative button; registerProgressDialog fills type with a
     * DialogInterface button constant and visibility with a View visibility constant.
     */
    public static class Button {

        public int type;

        public int textId;

        public int cancelActionId;

        public int visibility;
    }
}
