/*
 * Holds a run of printable text with its alignment, font style and underline, and carries it
 * between processes as a Parcelable. The text can grow through append before it is printed.
 * writeToParcel and the Parcel constructor must keep the same field order, and the enums travel as
 * ordinals.
 */
package cz.cylelin.aevi.smartpos.printing.model;

import android.os.Parcel;

/**
 * A run of text to print, left aligned in the normal font without underline.
 */
public class TextObject implements PrintObject {

    /**
     * Mutable, so append extends this same run, and getText returns a snapshot string.
     */
    private final StringBuilder text;
    private Alignment alignment = Alignment.LEFT;
    private FontStyle fontStyle = FontStyle.NORMAL;
    private Underline underline = Underline.NONE;

    public TextObject(String text) {
        this.text = new StringBuilder(text);
    }

    protected TextObject(Parcel in) {
        text = new StringBuilder(in.readString());
        // Each ordinal indexes values(), so the enum constants must be in the same order on the
        // writing side and the reading side.
        alignment = Alignment.values()[in.readInt()];
        fontStyle = FontStyle.values()[in.readInt()];
        underline = Underline.values()[in.readInt()];
    }

    public void append(String text) {
        this.text.append(text);
    }

    public String getText() {
        return text.toString();
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public Underline getUnderline() {
        return underline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text.toString());
        dest.writeInt(alignment.ordinal());
        dest.writeInt(fontStyle.ordinal());
        dest.writeInt(underline.ordinal());
    }

    public static final Creator<TextObject> CREATOR = new Creator<TextObject>() {
        @Override
        public TextObject createFromParcel(Parcel in) {
            return new TextObject(in);
        }

        @Override
        public TextObject[] newArray(int size) {
            return new TextObject[size];
        }
    };
}
