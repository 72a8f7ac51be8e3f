/*
 * Bus event for a cancelled activation, carrying whether the user cancelled it and a request code
 * on top of the TaskFinished id. It can be written to a Parcel and rebuilt from one, with the
 * creator calling the parcel constructor.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.bus.TaskFinished;

public class SettingsIcmpFragment$ActivationCanceled extends TaskFinished {
    public static final Parcelable.Creator<SettingsIcmpFragment$ActivationCanceled> CREATOR = new SettingsIcmpFragment$ActivationCanceled$1();
    private final boolean userCancelled;
    final int requestCode;

    SettingsIcmpFragment$ActivationCanceled(Parcel in) {
        super(in);
        boolean z = false;
        // Any nonzero byte reads as true; writeToParcel stores either 1 or 0.
        if (in.readByte() != (byte) 0) {
            z = true;
        }
        this.userCancelled = z;
        this.requestCode = in.readInt();
    }

    public SettingsIcmpFragment$ActivationCanceled(Object id, boolean userCancelled, int requestCode) {
        super(id);
        this.userCancelled = userCancelled;
        this.requestCode = requestCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must mirror the parcel constructor: base fields first, then the flag
        // byte, then the request code int.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.userCancelled ? 1 : 0));
        dest.writeInt(this.requestCode);
    }
}
