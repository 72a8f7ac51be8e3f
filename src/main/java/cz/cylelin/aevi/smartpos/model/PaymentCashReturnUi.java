/*
 * Keeps payment cash-return screen state inside one Bundle: a transaction, its cash receipt
 * amounts, the received and to-return amounts, and an alreadyReceived flag. Parceling writes and
 * reads that Bundle whole, so every getter and setter works on its keys.
 */
package cz.cylelin.aevi.smartpos.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;

import java.math.BigDecimal;

public class PaymentCashReturnUi implements Parcelable {

    private final Bundle values;

    public static final Parcelable.Creator<PaymentCashReturnUi> CREATOR = new Parcelable.Creator<PaymentCashReturnUi>() {
        @Override
        public PaymentCashReturnUi createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle();
            // The Bundle needs a class loader that can find the app's Parcelable and Serializable
            // types before the getters read its values.
            bundle.setClassLoader(getClass().getClassLoader());
            return new PaymentCashReturnUi(bundle);
        }

        @Override
        public PaymentCashReturnUi[] newArray(int size) {
            return new PaymentCashReturnUi[size];
        }
    };

    PaymentCashReturnUi(Bundle values) {
        this.values = values;
    }

    public PaymentCashReturnUi(Transaction transaction, CashReceiptAmounts cashReceiptAmounts) {
        this(new Bundle());
        values.putParcelable("transaction", transaction);
        values.putParcelable("cashReceiptAmounts", cashReceiptAmounts);
        // Received starts as the receipt's final amount and to-return starts as zero.
        setReceived(cashReceiptAmounts.getFinalAmount());
        setToReturn(BigDecimal.ZERO);
        // Comes after setReceived, which sets the flag to true, so a fresh object reports
        // alreadyReceived as false. Moving this line above setReceived would leave the flag true.
        values.putBoolean("alreadyReceived", false);
    }

    public boolean alreadyReceived() {
        return values.getBoolean("alreadyReceived");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CashReceiptAmounts getCashReceiptAmounts() {
        return values.getParcelable("cashReceiptAmounts");
    }

    public BigDecimal getReceivedAmount() {
        return (BigDecimal) values.getSerializable("received");
    }

    public BigDecimal getToReturnAmount() {
        return (BigDecimal) values.getSerializable("toReturn");
    }

    public Transaction getTransaction() {
        return values.getParcelable("transaction");
    }

    public void setReceived(BigDecimal existedReceivedAmount) {
        // Any call made after construction marks the amount as already received.
        values.putSerializable("received", existedReceivedAmount);
        values.putBoolean("alreadyReceived", true);
    }

    public void setToReturn(BigDecimal toReturnAmount) {
        values.putSerializable("toReturn", toReturnAmount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
