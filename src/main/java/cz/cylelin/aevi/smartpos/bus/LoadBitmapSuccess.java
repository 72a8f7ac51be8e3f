/*
 * Parcelable success event of the picture loading. The constructor decodes the file at the URI's
 * path at once, on the calling thread, so the event already holds the bitmap when it is posted.
 * Parceling writes the source id, then the URI, then the bitmap, and the reading constructor takes
 * them back in the same order.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture was copied and scaled: its file URI and the picture decoded from it.
 */
public class LoadBitmapSuccess extends TaskFinished {

    public final Uri imageUri;

    /**
     * Null when the file cannot be decoded.
     */
    public final Bitmap bitmap;

    public LoadBitmapSuccess(Object eventBusSource, Uri imageUri) {
        super(eventBusSource);
        this.imageUri = imageUri;
        // getPath drops the scheme, so this expects a file URI; decodeFile returns null for a file
        // it cannot read or decode.
        this.bitmap = BitmapFactory.decodeFile(imageUri.getPath());
    }

    LoadBitmapSuccess(Parcel src) {
        super(src);
        imageUri = src.readParcelable(Uri.class.getClassLoader());
        bitmap = src.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(imageUri, 0);
        dest.writeParcelable(bitmap, 0);
    }

    public final static Parcelable.Creator<LoadBitmapSuccess> CREATOR = new Parcelable.Creator<LoadBitmapSuccess>() {
        @Override
        public LoadBitmapSuccess createFromParcel(Parcel source) {
            return new LoadBitmapSuccess(source);
        }

        @Override
        public LoadBitmapSuccess[] newArray(int size) {
            return new LoadBitmapSuccess[size];
        }
    };
}
