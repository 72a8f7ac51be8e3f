/*
 * Bus event for a successful activation, carrying the device name and type, result codes, and
 * whether the dialog should stay open, on top of the TaskFinished id. writeToParcel and the parcel
 * constructor share one field order: name, type, code count, codes, then keepDialog.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.bus.TaskFinished;
import cz.cylelin.smartpos.ExternalDevicesEnum;

class SettingsIcmpFragment$ActivationSuccess extends TaskFinished {
    public static final Parcelable.Creator<SettingsIcmpFragment$ActivationSuccess> CREATOR = new SettingsIcmpFragment$ActivationSuccess$1();
    String deviceName;
    ExternalDevicesEnum deviceType;
    final boolean keepDialog;
    int[] resultCodes;

    SettingsIcmpFragment$ActivationSuccess(Parcel in) {
        super(in);
        boolean z = false;
        this.deviceName = in.readString();
        // The type is stored by its constant name, so valueOf throws for any name that is not in
        // ExternalDevicesEnum.
        this.deviceType = ExternalDevicesEnum.valueOf(in.readString());
        this.resultCodes = new int[in.readInt()];
        in.readIntArray(this.resultCodes);
        // keepDialog is sent as an int, unlike the byte flags of ActivationCanceled and
        // ActivationFailed, and any nonzero value reads as true.
        if (in.readInt() != 0) {
            z = true;
        }
        this.keepDialog = z;
    }

    SettingsIcmpFragment$ActivationSuccess(Object id, boolean keepDialog, String deviceName, ExternalDevicesEnum deviceType, int... resultCodes) {
        super(id);
        this.keepDialog = keepDialog;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.resultCodes = resultCodes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceType.name());
        // As in ActivationFailed, the reader takes this explicit count first to size the array.
        dest.writeInt(this.resultCodes.length);
        dest.writeIntArray(this.resultCodes);
        dest.writeInt(this.keepDialog ? 1 : 0);
    }
}
