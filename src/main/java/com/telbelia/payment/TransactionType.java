/*
 * Transaction kinds; their toString names fill the supported-transactions configuration list.
 */
package com.telbelia.payment;

public enum TransactionType {
    PAYMENT,
    REFUND,
    MOTO_PAYMENT,
    MOTO_REFUND,
    REVERSAL,
    PRE_AUTHORISATION,
    COMPLETION
}
