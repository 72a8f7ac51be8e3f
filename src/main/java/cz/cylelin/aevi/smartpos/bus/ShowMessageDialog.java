/*
 * Parcelable request to show a message dialog, with title, message, icon and button resource ids
 * and a dismissible flag. writeToParcel and the Parcel constructor handle the same five values in
 * the same order: title, message, icon id, button id, flag. The texts cross the Parcel as plain
 * strings.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.util.StringUtils;

public class ShowMessageDialog implements Parcelable {

    public final CharSequence title;

    public final CharSequence message;

    /**
     * Android resource ids for the dialog icon and button label; they are copied unchanged through
     * the Parcel as ints.
     */
    public final int iconResId;

    public final int buttonResId;

    public final boolean dismissible;

    public ShowMessageDialog(CharSequence title, CharSequence message, int iconResId, int buttonResId, boolean dismissible) {
        this.title = title;
        this.message = message;
        this.iconResId = iconResId;
        this.buttonResId = buttonResId;
        this.dismissible = dismissible;
    }

    // parcelable

    ShowMessageDialog(Parcel src) {
        // Text comes back as a plain String, so styling on the original CharSequence does not
        // survive. Any string StringUtils.isEmpty reports as empty is stored as null rather than
        // as an empty string.
        CharSequence text = src.readString();
        title = StringUtils.isEmpty(text) ? null : text;
        text = src.readString();
        message = StringUtils.isEmpty(text) ? null : text;
        // The two ints and the flag byte are read in the order writeToParcel wrote them, after
        // both strings.
        iconResId = src.readInt();
        buttonResId = src.readInt();
        dismissible = src.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString takes a String, so each CharSequence is converted through
        // StringUtils.toStringSafe before writing.
        dest.writeString(StringUtils.toStringSafe(title, false));
        dest.writeString(StringUtils.toStringSafe(message, false));
        dest.writeInt(iconResId);
        dest.writeInt(buttonResId);
        dest.writeByte((byte)(dismissible ? 1 : 0));
    }

    public final static Creator<ShowMessageDialog> CREATOR = new Creator<ShowMessageDialog>() {
        @Override
        public ShowMessageDialog createFromParcel(Parcel source) {
            return new ShowMessageDialog(source);
        }

        @Override
        public ShowMessageDialog[] newArray(int size) {
            return new ShowMessageDialog[size];
        }
    };
}
