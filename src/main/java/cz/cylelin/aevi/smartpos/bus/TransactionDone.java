/*
 * Holds one finished Transaction in a final field; unlike the task events here, it does not
 * implement Parcelable.
 */
package cz.cylelin.aevi.smartpos.bus;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;

/**
 * Event carrying a finished transaction.
 */
public class TransactionDone {

    public final Transaction transaction;

    public TransactionDone(Transaction transaction) {
        this.transaction = transaction;
    }
}
