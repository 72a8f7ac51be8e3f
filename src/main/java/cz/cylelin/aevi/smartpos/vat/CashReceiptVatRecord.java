/*
 * Holds the net, VAT and gross amounts for one VAT rate as final values, built directly or read
 * back from a parcel. Nothing here checks that net plus VAT equals gross; the values are stored
 * exactly as given.
 */
package cz.cylelin.aevi.smartpos.vat;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class CashReceiptVatRecord implements Parcelable {

    private final BigDecimal netAmount;
    private final BigDecimal vatAmount;
    private final BigDecimal grossAmount;
    private final BigDecimal vatRate;

    public static final Creator<CashReceiptVatRecord> CREATOR = new Creator<CashReceiptVatRecord>() {
        public CashReceiptVatRecord createFromParcel(final Parcel in) {
            return new CashReceiptVatRecord(in);
        }

        public CashReceiptVatRecord[] newArray(final int size) {
            return new CashReceiptVatRecord[size];
        }
    };


    /**
     * Reads net, VAT, gross, then rate, matching writeToParcel, which differs from the public
     * constructor's argument order that starts with the rate.
     */
    public CashReceiptVatRecord(Parcel in) {
        this.netAmount = (BigDecimal) in.readSerializable();
        this.vatAmount = (BigDecimal) in.readSerializable();
        this.grossAmount = (BigDecimal) in.readSerializable();
        this.vatRate = (BigDecimal) in.readSerializable();
    }

    /**
     * Arguments start with the rate, unlike the field order used in the parcel, so positional
     * callers must pass the rate first.
     */
    public CashReceiptVatRecord(final BigDecimal vatRate, final BigDecimal netAmount, final BigDecimal vatAmount, final BigDecimal grossAmount) {
        this.vatRate = vatRate;
        this.netAmount = netAmount;
        this.vatAmount = vatAmount;
        this.grossAmount = grossAmount;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public BigDecimal getVatAmount() {
        return vatAmount;
    }

    public BigDecimal getGrossAmount() {
        return grossAmount;
    }

    public BigDecimal getVatRate() {
        return vatRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is net, VAT, gross, rate; the Parcel constructor depends on exactly this
        // sequence.
        dest.writeSerializable(this.netAmount);
        dest.writeSerializable(this.vatAmount);
        dest.writeSerializable(this.grossAmount);
        dest.writeSerializable(this.vatRate);
    }
}
