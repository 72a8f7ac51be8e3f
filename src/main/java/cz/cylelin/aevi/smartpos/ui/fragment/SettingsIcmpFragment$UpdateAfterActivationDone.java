/*
 * Stateless Parcelable event posted on the bus once activation is done; it writes nothing to a
 * Parcel and reports no special contents.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsIcmpFragment$UpdateAfterActivationDone implements Parcelable {
    public static final Parcelable.Creator<SettingsIcmpFragment$UpdateAfterActivationDone> CREATOR = new SettingsIcmpFragment$UpdateAfterActivationDone$1();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
