package com.telbelia.payment;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;

/**
 * A TransactionResult holds the result data of a transaction.
 */
public class TransactionResult extends BundleWrapper {

    public enum ResultOption {
        TRANSACTION_STATUS, TRANSACTION_ERROR_CODE, MERCHANT_ID, TERMINAL_ID, TIME_STAMP, TRANSACTION_REFERENCES
    }

    protected TransactionResult() {
    }

    /**
     * @return The overall status of the transaction, {@link TransactionStatus#CANCELLED} if none is set.
     */
    public TransactionStatus getStatus() {
        // Defaults to CANCELLED, so a result with no status never reads as a success.
        return BundleHelper.getEnum(getBundle(), ResultOption.TRANSACTION_STATUS, TransactionStatus.class, TransactionStatus.CANCELLED);
    }

}
