/*
 * Creator for the event that ends the delayed progress dialog. createFromParcel passes the parcel
 * straight to the event's parcel constructor, and newArray returns a typed array of the requested
 * size with null elements.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds HideDialogTaskFinished events from a parcel, such as when they are restored after the fragment comes back.
 */
final class SettingsIcmpFragment$HideDialogTaskFinished$1 implements Parcelable.Creator<SettingsIcmpFragment$HideDialogTaskFinished> {
    SettingsIcmpFragment$HideDialogTaskFinished$1() {
    }

    @Override
    public SettingsIcmpFragment$HideDialogTaskFinished createFromParcel(Parcel in) {
        return new SettingsIcmpFragment$HideDialogTaskFinished(in);
    }

    @Override
    public SettingsIcmpFragment$HideDialogTaskFinished[] newArray(int size) {
        return new SettingsIcmpFragment$HideDialogTaskFinished[size];
    }
}
