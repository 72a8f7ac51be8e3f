/*
 * Collects the amounts of one cash receipt as nullable BigDecimal fields, plus ordered lists of
 * item and VAT records, filled through chained setters and add methods and passed between
 * components as a Parcelable. Getters turn any unset amount into zero, so readers never see null
 * amounts. writeToParcel and the Parcel constructor must stay in step: seven amounts as strings in
 * one fixed order, then the item list, then the VAT list.
 */
package cz.cylelin.aevi.smartpos.vat;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashReceiptAmounts implements Parcelable {

    /**
     * Both lists are created once and never replaced; the Parcel constructor fills them in place
     * and the add methods append, keeping insertion order.
     */
    private final List<CashReceiptVatRecord> vatRecords = new ArrayList<>();
    private final List<CashReceiptItemRecord> itemRecords = new ArrayList<>();

    /**
     * Each amount stays null until its setter is called; null is written to a parcel as an empty
     * string and read back as null again.
     */
    private BigDecimal totalAmount;
    private BigDecimal discount;
    private BigDecimal discountedAmount;
    private BigDecimal roundingDifference;
    private BigDecimal finalAmount;
    private BigDecimal vatAmount;
    private BigDecimal roundedAmount;

    public static final Creator<CashReceiptAmounts> CREATOR = new Creator<CashReceiptAmounts>() {
        public CashReceiptAmounts createFromParcel(final Parcel in) {
            return new CashReceiptAmounts(in);
        }

        public CashReceiptAmounts[] newArray(final int size) {
            return new CashReceiptAmounts[size];
        }
    };


    public CashReceiptAmounts() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a value StringUtils reports as
     * empty leaves its field null, so an unset amount round-trips as unset rather than as zero.
     */
    CashReceiptAmounts(Parcel in) {
        String value = in.readString();
        if (!StringUtils.isEmpty(value)) {
            this.totalAmount = new BigDecimal(value);
        }
        value = in.readString();
        if (!StringUtils.isEmpty(value)) {
            this.discount = new BigDecimal(value);
        }
        value = in.readString();
        if (!StringUtils.isEmpty(value)) {
            this.discountedAmount = new BigDecimal(value);
        }
        value = in.readString();
        if (!StringUtils.isEmpty(value)) {
            this.roundingDifference = new BigDecimal(value);
        }
        value = in.readString();
        if (!StringUtils.isEmpty(value)) {
            this.finalAmount = new BigDecimal(value);
        }
        value = in.readString();
        if (!StringUtils.isEmpty(value)) {
            this.vatAmount = new BigDecimal(value);
        }
        value = in.readString();
        if (!StringUtils.isEmpty(value)) {
            this.roundedAmount = new BigDecimal(value);
        }
        // Items come before VAT records because writeToParcel writes them in that order; swapping
        // only one side would hand one list's data to the other list's creator.
        in.readTypedList(itemRecords, CashReceiptItemRecord.CREATOR);
        in.readTypedList(vatRecords, CashReceiptVatRecord.CREATOR);

    }

    /**
     * Appends with no null or duplicate check and returns this, so calls can be chained with the
     * setters.
     */
    public CashReceiptAmounts addItemRecord(CashReceiptItemRecord record) {
        itemRecords.add(record);
        return this;
    }

    public CashReceiptAmounts addVatRecord(CashReceiptVatRecord record) {
        vatRecords.add(record);
        return this;
    }

    public CashReceiptAmounts setRoundedAmount(final BigDecimal roundedAmount) {
        this.roundedAmount = roundedAmount;
        return this;
    }

    /**
     * Returns zero when unset, so a caller cannot tell an unset amount from an explicit zero; the
     * other amount getters below follow the same rule.
     */
    public BigDecimal getRoundedAmount() {
        return roundedAmount == null ? BigDecimal.ZERO : roundedAmount;
    }

    public CashReceiptAmounts setTotalAmount(final BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount == null ? BigDecimal.ZERO : totalAmount;
    }

    public CashReceiptAmounts setDiscount(final BigDecimal discount) {
        this.discount = discount;
        return this;
    }

    public BigDecimal getDiscount() {
        return discount == null ? BigDecimal.ZERO : discount;
    }

    public CashReceiptAmounts setDiscountedAmount(final BigDecimal discountedAmount) {
        this.discountedAmount = discountedAmount;
        return this;
    }

    public BigDecimal getDiscountedAmount() {
        return discountedAmount == null ? BigDecimal.ZERO : discountedAmount;
    }

    public CashReceiptAmounts setRoundingDifference(final BigDecimal roundingDifference) {
        this.roundingDifference = roundingDifference;
        return this;
    }

    public BigDecimal getRoundingDifference() {
        return roundingDifference == null ? BigDecimal.ZERO : roundingDifference;
    }

    public CashReceiptAmounts setFinalAmount(final BigDecimal finalAmount) {
        this.finalAmount = finalAmount;
        return this;
    }

    public BigDecimal getFinalAmount() {
        return finalAmount == null ? BigDecimal.ZERO : finalAmount;
    }

    public CashReceiptAmounts setVatAmount(final BigDecimal vatAmount) {
        this.vatAmount = vatAmount;
        return this;
    }

    public BigDecimal getVatAmount() {
        return vatAmount == null ? BigDecimal.ZERO : vatAmount;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this object and what
     * it later writes to a parcel.
     */
    public List<CashReceiptVatRecord> getVatRecords() {
        return vatRecords;
    }

    public List<CashReceiptItemRecord> getItemRecords() {
        return itemRecords;
    }

    public boolean hasVatRecords() {
        return !vatRecords.isEmpty();
    }

    /**
     * Requires at least one VAT record and throws IllegalStateException without one; only then
     * reports whether any item records exist.
     */
    public boolean hasVatAndItems() {
        if (!hasVatRecords()) {
            throw new IllegalStateException("CashReceiptAmounts have no vats");
        }
        return !itemRecords.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // toPlainString avoids exponent notation, so for example 1.50 is written as "1.50" and
        // parsed back with the same value and scale.
        dest.writeString(totalAmount == null ? "" : totalAmount.toPlainString());
        dest.writeString(discount == null ? "" : discount.toPlainString());
        dest.writeString(discountedAmount == null ? "" : discountedAmount.toPlainString());
        dest.writeString(roundingDifference == null ? "" : roundingDifference.toPlainString());
        dest.writeString(finalAmount == null ? "" : finalAmount.toPlainString());
        dest.writeString(vatAmount == null ? "" : vatAmount.toPlainString());
        dest.writeString(roundedAmount == null ? "" : roundedAmount.toPlainString());
        dest.writeTypedList(itemRecords);
        dest.writeTypedList(vatRecords);

    }
}
