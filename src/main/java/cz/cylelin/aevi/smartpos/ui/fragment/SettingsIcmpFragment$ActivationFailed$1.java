/*
 * Creator for the activation failure event. createFromParcel hands the parcel to the event's
 * parcel constructor, which reads the fields in its own order, and newArray returns a typed array
 * of the requested size filled with null.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ActivationFailed events from a parcel, such as when they are restored after the fragment comes back.
 */
final class SettingsIcmpFragment$ActivationFailed$1 implements Parcelable.Creator<SettingsIcmpFragment$ActivationFailed> {
    SettingsIcmpFragment$ActivationFailed$1() {
    }

    @Override
    public SettingsIcmpFragment$ActivationFailed createFromParcel(Parcel in) {
        return new SettingsIcmpFragment$ActivationFailed(in);
    }

    @Override
    public SettingsIcmpFragment$ActivationFailed[] newArray(int size) {
        return new SettingsIcmpFragment$ActivationFailed[size];
    }
}
