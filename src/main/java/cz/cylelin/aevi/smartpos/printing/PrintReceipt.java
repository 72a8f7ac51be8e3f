/*
 * Immutable receipt payload of text and an optional logo. It can be sent through a Parcel, with
 * the text written before the logo.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.receipt.ReceiptLogo;
import cz.cylelin.aevi.smartpos.util.StringUtils;

public class PrintReceipt implements Parcelable {
    private final String text;
    private final ReceiptLogo logo;

    public PrintReceipt(String text) {
        this(text, null);
    }

    public PrintReceipt(String text, ReceiptLogo logo) {
        this.logo = logo;
        this.text = text;
    }

    public ReceiptLogo getLogo() {
        return logo;
    }

    public String getText() {
        return text;
    }

    /**
     * Splits on "\n" only. "A\n\nB" gives ["A", "", "B"], but String.split drops trailing empty
     * strings, so "A\n\n" gives ["A"]. Empty text gives a zero-length array rather than the [""]
     * that split would return.
     */
    public String[] getLines() {
        return StringUtils.isEmpty(text) ? new String[0] : text.split("\n");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeParcelable(logo, flags);
    }

    public static final Creator<PrintReceipt> CREATOR = new Creator<PrintReceipt>() {
        @Override
        public PrintReceipt createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote, text first and then logo. The ReceiptLogo
            // class loader is passed so the logo type can be resolved.
            return new PrintReceipt(source.readString(), (ReceiptLogo) source.readParcelable(ReceiptLogo.class.getClassLoader()));
        }

        @Override
        public PrintReceipt[] newArray(int size) {
            return new PrintReceipt[size];
        }
    };
}
