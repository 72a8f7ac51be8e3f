/*
 * Exposes payment configuration values held in a bundle and keyed by ConfigurationOptions.
 * getSupportedTransactions turns the stored array of names into TransactionType values.
 */
package com.telbelia.payment;

import android.net.Uri;
import android.util.Log;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;
import com.telbelia.helpers.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The PaymentConfiguration Class provides the methods to access payment configuration data.
 */
public class PaymentConfiguration extends BundleWrapper {

    private static final String TAG = PaymentConfiguration.class.getSimpleName();

    /** Uri for the configuration provider */
    public static final Uri CONTENT_URI = Uri.parse("content://com.telbelia.provider.paymentconfiguration");

    /**
     * The different option types for the PaymentConfiguration data types.
     */
    public enum ConfigurationOptions {
        /**
         * Key names for the bundle entries; of these, this class reads only
         * SUPPORTED_TRANSACTIONS.
         */
        VENDOR, VERSION, SUPPORTED_CURRENCIES, DEFAULT_CURRENCY, MERCHANT_IDS, SUPPORTED_TRANSACTIONS,
        APPLICATION_STATE
    }

    protected PaymentConfiguration() {

    }

    /**
     * @return All the different TransactionTypes supported by this processor.
     */
    public TransactionType[] getSupportedTransactions() {
        // Each entry is expected to be a TransactionType constant name. For example, ["PAYMENT",
        // "FOO"] yields just PAYMENT, because "FOO" is logged and dropped; entries that fail
        // StringUtils.isNotEmpty are skipped before lookup.
        String[] transaction = BundleHelper.getStringArray(getBundle(), ConfigurationOptions.SUPPORTED_TRANSACTIONS);
        List<TransactionType> transactions = new ArrayList<TransactionType>();
        for (String ts : transaction) {
            if (StringUtils.isNotEmpty(ts)) {
                try {
                    TransactionType t = TransactionType.valueOf(ts);
                    if (t != null) {
                        transactions.add(t);
                    } else {
                        Log.w(TAG, "Failed to load transaction type " + ts);
                    }
                } catch (IllegalArgumentException e) {
                    // valueOf throws IllegalArgumentException for a name with no matching
                    // constant, so an unknown name is logged and skipped instead of failing the
                    // whole call.
                    Log.i(TAG, "Encountered illegal argument!", e);
                }
            }
        }
        return transactions.toArray(new TransactionType[] {});
    }

}
