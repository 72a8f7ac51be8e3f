/*
 * Kinds of terminal transaction; LastTransactionResponse reports one of them.
 */
package cz.cylelin.smartpos;

public enum TransactionTypeEnum {

    PURCHASE,
    REFUND,
    REVERSE,
    CLOSE_BATCH,
    TEST,
    UPDATE,
    RECEIPT_DUPLICATE,
    SUBTOTAL,
    EMV_RECEIPT

}
