/*
 * Bus event posted when the delayed dialog-hide task finishes. It adds no fields to TaskFinished,
 * so parceling writes and reads only the base id data.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.bus.TaskFinished;

class SettingsIcmpFragment$HideDialogTaskFinished extends TaskFinished {
    public static final Parcelable.Creator<SettingsIcmpFragment$HideDialogTaskFinished> CREATOR = new SettingsIcmpFragment$HideDialogTaskFinished$1();

    SettingsIcmpFragment$HideDialogTaskFinished(Parcel in) {
        super(in);
    }

    public SettingsIcmpFragment$HideDialogTaskFinished(Object id) {
        super(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
