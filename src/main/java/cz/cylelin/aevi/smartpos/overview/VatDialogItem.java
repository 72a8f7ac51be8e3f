/*
 * Wraps a VatItem so it can be written to and read from a Parcel, and toString formats the item's
 * value as a percentage. Only the wrapped item is written, and CREATOR rebuilds the wrapper from
 * that single value.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.util.FormatUtils;

class VatDialogItem implements Parcelable {
    private final VatItem item;

    public VatDialogItem(VatItem item) {
        this.item = item;
    }

    public VatItem getItem() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return FormatUtils.formatPercent(item.getValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(item, flags);
    }

    public static final Creator<VatDialogItem> CREATOR = new Creator<VatDialogItem>() {
        @Override
        public VatDialogItem createFromParcel(Parcel in) {
            // Uses VatItem's class loader, and must read exactly what the single writeParcelable
            // call in writeToParcel wrote.
            VatItem item = in.readParcelable(VatItem.class.getClassLoader());
            return new VatDialogItem(item);
        }

        @Override
        public VatDialogItem[] newArray(int size) {
            return new VatDialogItem[size];
        }
    };
}
