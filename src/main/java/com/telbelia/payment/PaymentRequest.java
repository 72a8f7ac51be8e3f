package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * A PaymentRequest is the general type of request for a payment. Besides the actual amount it can hold
 * a tip and a cash-out amount.
 */
public class PaymentRequest extends FinancialRequest {

    public final static Version VERSION = new Version(1, 0, 0);

    private enum RequestOption {
        TIP_AMOUNT, CASH_OUT_AMOUNT
    }

    /**
     * Used by fromIntent; the public constructor validates the amount instead.
     */
    private PaymentRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Construct a payment request.
     *
     * @param amount The amount. This has to be a positive value.
     */
    public PaymentRequest(BigDecimal amount) {
        super(amount);
    }

    public static PaymentRequest fromIntent(Intent intent) {
        return new PaymentRequest(BundleHelper.getBundleExtra(intent, PaymentRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.PAYMENT;
    }

    /**
     * @return An additional amount as a tip to be paid in addition to the actual payment amount specified
     * with this request.
     */
    public BigDecimal getTipAmount() {
        // Null or a default from BundleHelper when no tip is stored; no setter is shown in this
        // class.
        return BundleHelper.getBigDecimal(getBundle(), RequestOption.TIP_AMOUNT);
    }

    /**
     * @return The optional amount of cash to be drawn out with the payment.
     */
    public BigDecimal getCashOutAmount() {
        // Its keys live in this class's own enum, separate from FinancialRequest's keys.
        return BundleHelper.getBigDecimal(getBundle(), RequestOption.CASH_OUT_AMOUNT);
    }
}
