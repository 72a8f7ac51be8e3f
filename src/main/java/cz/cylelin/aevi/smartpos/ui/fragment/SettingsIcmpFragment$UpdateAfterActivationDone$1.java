/*
 * Parcelable creator for UpdateAfterActivationDone. Because the event has no state,
 * createFromParcel ignores the parcel and returns a new instance, and newArray allocates a typed
 * array.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsIcmpFragment$UpdateAfterActivationDone$1 implements Parcelable.Creator<SettingsIcmpFragment$UpdateAfterActivationDone> {
    SettingsIcmpFragment$UpdateAfterActivationDone$1() {
    }

    public SettingsIcmpFragment$UpdateAfterActivationDone createUpdateAfterActivationDone(Parcel in) {
        // Nothing is read here because writeToParcel writes nothing.
        return new SettingsIcmpFragment$UpdateAfterActivationDone();
    }

    public SettingsIcmpFragment$UpdateAfterActivationDone[] newUpdateAfterActivationDoneArray(int size) {
        return new SettingsIcmpFragment$UpdateAfterActivationDone[size];
    }

    @Override
    public SettingsIcmpFragment$UpdateAfterActivationDone createFromParcel(Parcel in) {
        return createUpdateAfterActivationDone(in);
    }

    @Override
    public SettingsIcmpFragment$UpdateAfterActivationDone[] newArray(int size) {
        return newUpdateAfterActivationDoneArray(size);
    }
}
