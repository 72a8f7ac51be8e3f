/*
 * Computes receipt amounts without VAT: applies the request's percentage discount to its
 * transaction amount, rounds the result only for cash payments using the currency's rounder, and
 * records the rounding difference. VAT is fixed at zero and no item or VAT records are added. The
 * calculator keeps no state, so its parcel form is a single zero byte.
 */
package cz.cylelin.aevi.smartpos.vat;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.helpers.CurrencyHelper;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;

import java.math.BigDecimal;

public class NoVatCashReceiptCalculator implements CashReceiptCalculator {

    public static final Creator<NoVatCashReceiptCalculator> CREATOR = new Creator<NoVatCashReceiptCalculator>() {
        public NoVatCashReceiptCalculator createFromParcel(final Parcel in) {
            // Consumes the one byte written by writeToParcel so the parcel position stays aligned
            // for whatever is read next.
            in.readByte();
            return new NoVatCashReceiptCalculator();
        }

        public NoVatCashReceiptCalculator[] newArray(final int size) {
            return new NoVatCashReceiptCalculator[size];
        }
    };

    public NoVatCashReceiptCalculator() {
    }

    /**
     * Treats discount as a percentage: 200.00 with discount 15 gives factor 0.85000 and result
     * 170.00. A zero discount returns the amount untouched; setScale without a rounding mode
     * throws ArithmeticException when the result needs more than two decimals.
     */
    private BigDecimal applyDiscount(BigDecimal amount, BigDecimal discount) {
        if (discount.compareTo(BigDecimal.ZERO) != 0) {
            amount = amount.multiply(HUNDRED.subtract(discount)
                    .divide(HUNDRED)
                    .setScale(5))
                    .setScale(2);
        }
        return amount;
    }


    @Override
    public CashReceiptAmounts calculate(final CashReceiptData data) {
        if (data.withVat) {
            throw new IllegalStateException("NoVatCashReceiptCalculator does not support VAT calculation");
        }
        final TransactionRequest request = data.request;
        final PaymentMethodEnum paymentMethod = data.paymentMethod;
        BigDecimal discountedAmount = applyDiscount(request.getTransactionAmount(), request.getDiscount());
        final BigDecimal roundedAmount = roundForPaymentMethod(discountedAmount, paymentMethod, request.currency);
        return new CashReceiptAmounts()
                .setDiscount(request.getDiscount())
                .setTotalAmount(request.getTransactionAmount())
                .setDiscountedAmount(discountedAmount)
                .setRoundingDifference(roundedAmount.subtract(discountedAmount))
                .setVatAmount(BigDecimal.ZERO)
                .setFinalAmount(roundedAmount);
    }

    /**
     * Only CASH is rounded, with the currency's rounder; every other payment method gets the
     * amount back unchanged.
     */
    public BigDecimal roundForPaymentMethod(final BigDecimal amount, final PaymentMethodEnum pm, final CurrencyEnum currency) {
        BigDecimal roundedVal = amount;
        switch (pm) {
            case CASH:
                roundedVal = CurrencyHelper.getInstance().getRounder(currency).round(roundedVal);
                break;
            default:
                break;
        }
        return roundedVal;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) 0);
    }
}
