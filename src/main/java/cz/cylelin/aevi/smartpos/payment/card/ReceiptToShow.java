/*
 * Pairs a transaction receipt with the receipt type to show it as, in an immutable holder whose
 * two fields are set once in the constructor.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.smartpos.ReceiptTypeEnum;

class ReceiptToShow {
    final TransactionReceipt receipt;
    final ReceiptTypeEnum type;

    public ReceiptToShow(TransactionReceipt receipt, ReceiptTypeEnum type) {
        this.receipt = receipt;
        this.type = type;
    }
}
