/*
 * Parcelable creator for ActivationCanceled events. createFromParcel rebuilds one through the
 * parcel constructor, and newArray allocates a typed array, each forwarding to a named helper
 * method.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsIcmpFragment$ActivationCanceled$1 implements Parcelable.Creator<SettingsIcmpFragment$ActivationCanceled> {
    SettingsIcmpFragment$ActivationCanceled$1() {
    }

    public SettingsIcmpFragment$ActivationCanceled createActivationCanceled(Parcel in) {
        return new SettingsIcmpFragment$ActivationCanceled(in);
    }

    /**
     * Returns an array with size null slots, as Parcelable.Creator expects.
     */
    public SettingsIcmpFragment$ActivationCanceled[] newActivationCanceledArray(int size) {
        return new SettingsIcmpFragment$ActivationCanceled[size];
    }

    @Override
    public SettingsIcmpFragment$ActivationCanceled createFromParcel(Parcel in) {
        return createActivationCanceled(in);
    }

    @Override
    public SettingsIcmpFragment$ActivationCanceled[] newArray(int size) {
        return newActivationCanceledArray(size);
    }
}
