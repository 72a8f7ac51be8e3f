/*
 * Writable side of PaymentConfiguration. Each setter rejects a null argument with
 * IllegalArgumentException, then stores its value in the bundle from getBundle() under a
 * ConfigurationOptions key. Enum and Currency inputs become strings first, so the bundle ends up
 * holding only strings and string arrays.
 */
package com.telbelia.payment.internal;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.payment.PaymentConfiguration;
import com.telbelia.payment.PaymentConfiguration.ConfigurationOptions;
import com.telbelia.payment.TransactionType;

import java.util.Currency;

public class InternalPaymentConfiguration extends PaymentConfiguration {

    public void setVendor(String vendor) {
        if (vendor == null) {
            throw new IllegalArgumentException("Vendor string cannot be null.");
        }

        BundleHelper.putString(
                getBundle(),
                ConfigurationOptions.VENDOR, vendor);
    }

    public void setDefaultCurrency(Currency defaultCurrency) {
        if (defaultCurrency == null) {
            throw new IllegalArgumentException("Currency should not be null");
        }

        // Written straight into the bundle with the option's toString() as key, not through
        // BundleHelper, and stored as the ISO code, e.g. "EUR" for the euro.
        getBundle().putString(
                ConfigurationOptions.DEFAULT_CURRENCY.toString(),
                defaultCurrency.getCurrencyCode());
    }

    public void setSupportedTransactions(TransactionType... transactionTypes) {
        if (transactionTypes == null) {
            throw new IllegalArgumentException("Transaction type list should not be null");
        }

        // Each type is stored by its toString(); a null element inside the array throws
        // NullPointerException here, and an empty array stores an empty list.
        String[] list = new String[transactionTypes.length];
        for (int i = 0; i < transactionTypes.length; i++) {
            list[i] = transactionTypes[i].toString();
        }

        BundleHelper.putStringArray(
                getBundle(),
                ConfigurationOptions.SUPPORTED_TRANSACTIONS, list);
    }

    public void setMerchantIds(String... merchants) {
        if (merchants == null) {
            throw new IllegalArgumentException("Merchant list should not be null");
        }

        // The varargs array is passed on as given, with no conversion or per-element check.
        BundleHelper.putStringArray(
                getBundle(),
                ConfigurationOptions.MERCHANT_IDS, merchants);
    }

    public void setSupportedCurrencies(Currency... currencies) {
        if (currencies == null) {
            throw new IllegalArgumentException("Currency list should not be null");
        }

        // Converted to currency codes so the stored list has the same form as the single default
        // currency.
        String[] list = new String[currencies.length];
        for (int i = 0; i < currencies.length; i++) {
            list[i] = currencies[i].getCurrencyCode();
        }

        BundleHelper.putStringArray(
                getBundle(),
                ConfigurationOptions.SUPPORTED_CURRENCIES, list);
    }

    public void setVersion(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version string cannot be null.");
        }

        BundleHelper.putString(
                getBundle(),
                ConfigurationOptions.VERSION, version);
    }
}
