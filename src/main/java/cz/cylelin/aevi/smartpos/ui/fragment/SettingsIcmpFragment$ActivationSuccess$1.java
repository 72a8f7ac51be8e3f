/*
 * Creator for the activation success event. createFromParcel passes the parcel to the event's
 * parcel constructor, which reads the fields back, and newArray returns a typed array of the
 * requested size with null elements.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ActivationSuccess events from a parcel, such as when they are restored after the fragment comes back.
 */
final class SettingsIcmpFragment$ActivationSuccess$1 implements Parcelable.Creator<SettingsIcmpFragment$ActivationSuccess> {
    SettingsIcmpFragment$ActivationSuccess$1() {
    }

    @Override
    public SettingsIcmpFragment$ActivationSuccess createFromParcel(Parcel in) {
        return new SettingsIcmpFragment$ActivationSuccess(in);
    }

    @Override
    public SettingsIcmpFragment$ActivationSuccess[] newArray(int size) {
        return new SettingsIcmpFragment$ActivationSuccess[size];
    }
}
