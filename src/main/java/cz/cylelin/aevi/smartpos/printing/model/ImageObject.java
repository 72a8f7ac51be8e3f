/*
 * Pairs a bitmap with an alignment and parcels both. The bitmap is written first, then the
 * alignment as its enum ordinal, and the Parcel constructor reads them back in the same order.
 */
package cz.cylelin.aevi.smartpos.printing.model;

import android.graphics.Bitmap;
import android.os.Parcel;

/**
 * A picture to print, left aligned unless set otherwise.
 */
public class ImageObject implements PrintObject {

    private final Bitmap bitmap;
    private Alignment alignment = Alignment.LEFT;

    public ImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    protected ImageObject(Parcel in) {
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        // Maps the stored ordinal back through Alignment.values(), so this only works while the
        // enum's constant order is the same for the code that wrote the parcel and the code that
        // reads it.
        alignment = Alignment.values()[in.readInt()];
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(alignment.ordinal());
    }

    public static final Creator<ImageObject> CREATOR = new Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel in) {
            return new ImageObject(in);
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
