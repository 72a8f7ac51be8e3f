/*
 * Recreates StateLayoutModel instances from a Parcel for the Parcelable framework, with the raw
 * Creator methods delegating to typed helpers.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Parcel;
import android.os.Parcelable;

final class StateLayoutModelCreator implements Parcelable.Creator {

    // Fields are read in the order written by StateLayoutModel.writeToParcel
    public StateLayoutModel readModel(Parcel parcel) {
        StateLayoutModel model = new StateLayoutModel();
        // The text is read back as a String, so styling that a CharSequence carried before writing
        // is not restored.
        model.text = parcel.readString();
        model.left = parcel.readInt();
        model.top = parcel.readInt();
        model.width = parcel.readInt();
        model.paddingLeft = parcel.readInt();
        model.paddingTop = parcel.readInt();
        model.paddingRight = parcel.readInt();
        return model;
    }

    public StateLayoutModel[] newModelArray(int size) {
        StateLayoutModel[] models = new StateLayoutModel[size];
        return models;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The raw Creator returns Object, so callers must cast the result.
        return readModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newModelArray(size);
    }

}
