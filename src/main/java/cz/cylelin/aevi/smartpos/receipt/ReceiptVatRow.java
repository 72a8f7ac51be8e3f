/*
 * Holds one VAT summary line (rate, base, VAT and total) and prints it against the column pattern
 * ReceiptToString builds for the VAT table. It travels inside the builder's Bundle as a parcel.
 */
package cz.cylelin.aevi.smartpos.receipt;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.util.StringUtils;

class ReceiptVatRow implements Parcelable {

    private final CharSequence rate;
    private final CharSequence withoutVat;
    private final CharSequence vat;
    private final CharSequence withVat;

    public ReceiptVatRow(CharSequence rate, CharSequence withoutVat, CharSequence vat, CharSequence withVat) {
        this.rate = rate;
        this.withoutVat = withoutVat;
        this.vat = vat;
        this.withVat = withVat;
    }

    /**
     * Spreads the four values over four rows, each in its own column with the others blank.
     * substring cuts every row to width, which works because the pattern's column widths sum to
     * width, so blank-filled rows are at least that long. The total goes on the last row, aligned
     * right.
     */
    private String formatWrapped(String format, int width) {
        return String.format(format, ToStringUtils.extractNumberWithPercent(rate), "", "", "").substring(0, width) +
                "\n" +
                String.format(format, "", ToStringUtils.extractNumberWithPercent(withoutVat), "", "").substring(0, width) +
                "\n" +
                String.format(format, "", "", ToStringUtils.extractNumberWithPercent(vat), "").substring(0, width) +
                "\n" +
                ToStringUtils.alignRight(ToStringUtils.extractNumberWithPercent(withVat), width);
    }

    public String formatRow(String format, int width) {
        String row = String.format(format, ToStringUtils.extractNumberWithPercent(rate), ToStringUtils.extractNumberWithPercent(withoutVat), ToStringUtils.extractNumberWithPercent(vat), ToStringUtils.extractNumberWithPercent(withVat));
        // String.format pads but never truncates, so a value longer than its column makes the row
        // overflow and switches to the wrapped layout.
        if (row.length() > width) {
            row = formatWrapped(format, width);
        }
        return row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in the Parcel constructor.
        dest.writeString(StringUtils.toStringSafe(rate, true));
        dest.writeString(StringUtils.toStringSafe(withoutVat, true));
        dest.writeString(StringUtils.toStringSafe(vat, true));
        dest.writeString(StringUtils.toStringSafe(withVat, true));
    }

    ReceiptVatRow(final Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<ReceiptVatRow> CREATOR = new Creator<ReceiptVatRow>() {
        public ReceiptVatRow createFromParcel(final Parcel source) {
            return new ReceiptVatRow(source);
        }

        public ReceiptVatRow[] newArray(final int size) {
            return new ReceiptVatRow[size];
        }
    };

}
