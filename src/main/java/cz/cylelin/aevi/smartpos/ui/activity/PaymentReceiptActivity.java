/*
 * showReceipt or setReceipt must run before printing or export, since the MCM implementation
 * throws IllegalStateException without a stored receipt; closeReceipt ends the payment.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;

/**
 * Payment activity that also shows the receipts of the payment.
 */
public interface PaymentReceiptActivity extends PaymentActivity {

    /**
     * Keeps the receipt for printing and export and shows it.
     */
    void showReceipt(TransactionReceipt receipt);

    /**
     * Keeps the receipt for printing and export; the caller shows it.
     */
    void setReceipt(TransactionReceipt receipt);

    void closeReceipt();

    void showNextReceipt();
}
