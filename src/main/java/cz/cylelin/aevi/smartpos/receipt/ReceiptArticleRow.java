/*
 * Renders one receipt article line as fixed-width text and carries its five text values across
 * Android parcels. ReceiptToString calls formatRow once per item, passing the paper width and the
 * VAT-payer flag. The result is one to four newline-separated rows, padded with spaces so that the
 * amount ends at the right edge.
 */
package cz.cylelin.aevi.smartpos.receipt;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.printing.model.Alignment;
import cz.cylelin.aevi.smartpos.util.StringUtils;

class ReceiptArticleRow implements Parcelable {

    private final CharSequence name;
    private final CharSequence quantity;
    private final CharSequence unitPrice;
    private final CharSequence total;
    private final CharSequence vatRate;

    public ReceiptArticleRow(CharSequence name, CharSequence quantity, CharSequence unitPrice, CharSequence vatRate, CharSequence total) {
        this.name = name;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.vatRate = vatRate;
        this.total = total;
    }

    /**
     * With no unit price or no quantity, the name and total share one row. Otherwise the name gets
     * its own row. An indented price×quantity detail row follows, which also takes the VAT rate
     * and the total when they fit. Example with width 32: the detail '  12.50×2' (9) and the rate
     * '21 %' (4) leave 32-9-4-13=6 spaces, so the detail grows to 19. The total '25.00' then
     * leaves 32-19-5=8 spaces, making the row exactly 32 wide.
     */
    public String formatRow(final int width, boolean vatTaxPayer) {
        String nameVal = ToStringUtils.formatAligned(StringUtils.toStringSafe(name, false), width, Alignment.LEFT);
        String vatRowVal = "";
        String totalVal = ToStringUtils.extractNumber(total);

        String result;
        if (StringUtils.isEmpty(unitPrice) || StringUtils.isEmpty(quantity)) {
            // A new char array is zero-filled, so replacing MIN_VALUE yields a run of spaces of
            // that length; every spacer here is built this way. The name and total must fit in
            // width together, because an array of negative length cannot be created.
            String spacer = new String(new char[width - nameVal.length() - totalVal.length()]).replace(Character.MIN_VALUE, ' ');
            result = nameVal + spacer + totalVal;
        } else {
            String detailRowVal = "  " + ToStringUtils.extractNumber(unitPrice) + "×" + ToStringUtils.extractNumber(quantity);
            if (vatTaxPayer) {
                int detailLength = detailRowVal.length();
                // 13 columns are kept free right of the VAT rate
                int vatResidualWidth = width - detailLength - vatRate.length() - 13;
                if (vatResidualWidth <= 0) {
                    // VAT rate does not fit behind the detail, it gets its own row
                    String spacer = new String(new char[width - detailLength]).replace(Character.MIN_VALUE, ' ');
                    detailRowVal += spacer;
                    spacer = new String(new char[width - 13 - vatRate.length()]).replace(Character.MIN_VALUE, ' ');
                    vatRowVal = spacer + vatRate + new String(new char[13]).replace(Character.MIN_VALUE, ' ');
                } else {
                    String spacer = new String(new char[vatResidualWidth]).replace(Character.MIN_VALUE, ' ');
                    detailRowVal = detailRowVal + spacer + vatRate;
                }
            }

            // Measured after any VAT rate was appended. Zero or less means the total cannot share
            // the detail row and moves to a right-aligned row of its own.
            int totalResidualWidth = width - (detailRowVal.length() + totalVal.length());
            String totalRowVal;
            String wrappedTotalVal;
            if (totalResidualWidth <= 0) {
                if (detailRowVal.length() != width) {
                    String spacer = new String(new char[width - detailRowVal.length()]).replace(Character.MIN_VALUE, ' ');
                    totalRowVal = detailRowVal + spacer;
                } else {
                    totalRowVal = detailRowVal;
                }
                wrappedTotalVal = ToStringUtils.alignRight(totalVal, width);
            } else {
                String spacer = new String(new char[totalResidualWidth]).replace(Character.MIN_VALUE, ' ');
                totalRowVal = detailRowVal + spacer + totalVal;
                wrappedTotalVal = "";
            }

            // Optional rows are joined only when non-empty, so no blank line appears when the VAT
            // rate or the total fit inline.
            result = nameVal +
                    "\n" +
                    totalRowVal +
                    (StringUtils.isEmpty(vatRowVal) ? "" : "\n" + vatRowVal) +
                    (StringUtils.isEmpty(wrappedTotalVal) ? "" : "\n" + wrappedTotalVal);
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in constructor parameter order rather than field order, because the Parcel
        // constructor passes the reads straight into that constructor; both sides must change
        // together.
        dest.writeString(StringUtils.toStringSafe(name, true));
        dest.writeString(StringUtils.toStringSafe(quantity, true));
        dest.writeString(StringUtils.toStringSafe(unitPrice, true));
        dest.writeString(StringUtils.toStringSafe(vatRate, true));
        dest.writeString(StringUtils.toStringSafe(total, true));
    }

    ReceiptArticleRow(final Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<ReceiptArticleRow> CREATOR = new Creator<ReceiptArticleRow>() {
        public ReceiptArticleRow createFromParcel(final Parcel source) {
            return new ReceiptArticleRow(source);
        }

        public ReceiptArticleRow[] newArray(final int size) {
            return new ReceiptArticleRow[size];
        }
    };

}
