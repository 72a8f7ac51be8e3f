package com.telbelia.payment;

import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.StringUtils;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * This is a general type for financial tranaction requests.
 */
public abstract class FinancialRequest extends AeviRequest {

    /**
     * Package-private, so subclasses can use the same keys; PaymentRequest defines its own enum of
     * extra keys.
     */
    enum RequestOption {
        AMOUNT, CURRENCY, MERCHANT_ID
    }

    protected FinancialRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Construct a financial request.
     *
     * @param amount The amount. This has to be a positive value.
     */
    protected FinancialRequest(BigDecimal amount) {
        setAmount(amount);
    }

    /**
     * Rejects null and any value whose double is 0 or less. The check goes through doubleValue, so
     * a positive value too small for a double rounds to 0 and is rejected.
     */
    public FinancialRequest setAmount(BigDecimal amount) {
        if (amount == null) {
            throw new InvalidAmountException("Amount may not be null.");
        } else if (amount.doubleValue() <= 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }

        BundleHelper.putBigDecimal(getBundle(), RequestOption.AMOUNT, amount);
        return this;
    }

    public FinancialRequest setCurrency(Currency currency) {
        // A null currency throws NullPointerException here.
        BundleHelper.putString(getBundle(), RequestOption.CURRENCY, currency.getCurrencyCode());
        return this;
    }

    /**
     * @return The currency. If no currency is set, null is returned.
     */
    public Currency getCurrency() {
        String currencyCode = BundleHelper.getString(getBundle(), RequestOption.CURRENCY);
        // An unknown stored code makes Currency.getInstance throw IllegalArgumentException.
        return StringUtils.isEmpty(currencyCode) ? null : Currency.getInstance(currencyCode);
    }

    public BigDecimal getAmount() {
        return BundleHelper.getBigDecimal(getBundle(), RequestOption.AMOUNT);
    }
}
