/*
 * Bus event for a failed activation, holding a message, whether a retry makes sense, and result
 * codes on top of the TaskFinished id. It round-trips through a Parcel in a fixed field order.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.bus.TaskFinished;

public class SettingsIcmpFragment$ActivationFailed extends TaskFinished {
    public static final Parcelable.Creator<SettingsIcmpFragment$ActivationFailed> CREATOR = new SettingsIcmpFragment$ActivationFailed$1();
    String message;
    public boolean retryable;
    int[] resultCodes;

    SettingsIcmpFragment$ActivationFailed(Parcel in) {
        super(in);
        this.message = in.readString();
        this.retryable = in.readByte() != (byte) 0;
        // The stored length sizes the array before readIntArray fills it; writeIntArray also
        // writes its own length, which readIntArray checks against this array.
        this.resultCodes = new int[in.readInt()];
        in.readIntArray(this.resultCodes);
    }

    /**
     * Result codes arrive as varargs: passing 5, 7 stores {5, 7}, and passing none stores an empty
     * array that is written with length 0.
     */
    SettingsIcmpFragment$ActivationFailed(Object id, boolean retryable, String message, int... resultCodes) {
        super(id);
        this.retryable = retryable;
        this.resultCodes = resultCodes;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.message);
        dest.writeByte((byte) (this.retryable ? 1 : 0));
        dest.writeInt(this.resultCodes.length);
        dest.writeIntArray(this.resultCodes);
    }
}
