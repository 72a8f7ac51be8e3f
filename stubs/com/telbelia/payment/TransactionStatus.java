/*
 * Stand-in for the payment SDK's TransactionStatus (the SDK library is not to be had): the overall
 * outcome of a transaction, kept in a TransactionResult by constant name.
 */
package com.telbelia.payment;

public enum TransactionStatus {
    APPROVED, DECLINED, TIMEOUT, ERROR, CANCELLED
}
