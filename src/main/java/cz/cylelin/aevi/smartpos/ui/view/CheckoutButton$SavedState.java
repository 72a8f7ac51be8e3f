/*
 * Carries CheckoutButton's label text, the visibility of its two panels and the time of its last
 * change through a Parcel, on top of the state kept by View.BaseSavedState. writeToParcel writes
 * amount, sumLayout visibility, nothingSelected visibility and timestamp in that order, and the
 * private Parcel constructor reads them back in the same order. Any new field must be added at the
 * same position in both, or every later value is read into the wrong field.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import cz.cylelin.aevi.smartpos.util.StringUtils;

class CheckoutButton$SavedState extends View.BaseSavedState
{
    public static final Parcelable.Creator<CheckoutButton$SavedState> CREATOR = new Parcelable.Creator<CheckoutButton$SavedState>()
    {
        public CheckoutButton$SavedState createFromParcel(Parcel in)
        {
            return new CheckoutButton$SavedState(in);
        }

        public CheckoutButton$SavedState[] newArray(int size)
        {
            return new CheckoutButton$SavedState[size];
        }
    };
    CharSequence amount;
    int nothingSelectedVisibility;
    int sumLayoutVisibility;
    public long timestamp;

    private CheckoutButton$SavedState(Parcel in)
    {
        super(in);
        // The amount comes back as a String, so any styling on the saved label text is not kept.
        this.amount = in.readString();
        this.sumLayoutVisibility = in.readInt();
        this.nothingSelectedVisibility = in.readInt();
        this.timestamp = in.readLong();
    }

    CheckoutButton$SavedState(Parcelable superState)
    {
        super(superState);
    }

    @Override
    public String toString()
    {
        // Only 0, which is View.VISIBLE, prints as visible; INVISIBLE and GONE both print as
        // hidden.
        return "SavedState{amount=" + this.amount
                + ", sumLayout=" + (this.sumLayoutVisibility == 0 ? "visible" : "hidden")
                + ", nothingSelected=" + (this.nothingSelectedVisibility == 0 ? "visible" : "hidden")
                + ", timestamp=" + this.timestamp + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(StringUtils.toStringSafe(this.amount, false));
        dest.writeInt(this.sumLayoutVisibility);
        dest.writeInt(this.nothingSelectedVisibility);
        dest.writeLong(this.timestamp);
    }
}
