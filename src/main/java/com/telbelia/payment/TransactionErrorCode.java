package com.telbelia.payment;

/**
 * The different possible errors that can result from a Transaction request.
 */
public enum TransactionErrorCode {

    /**
     * Reordering the constants changes their ordinal values.
     */
    NONE, BUSY, CURRENCY_NOT_SUPPORTED, TRANSACTION_TYPE_NOT_SUPPORTED, NO_CONFIGURED_CURRENCIES,
    NO_DEFAULT_CURRENCY, UNKNOWN_MERCHANT, MALFORMED_REQUEST, TRANSACTION_NOT_FOUND, NON_REVERSAL_TRANSACTION,
    /* Security error, if requested function is not allowed */ PERMISSION_FOR_REQUESTED_FUNCTION_NOT_GRANTED

}
