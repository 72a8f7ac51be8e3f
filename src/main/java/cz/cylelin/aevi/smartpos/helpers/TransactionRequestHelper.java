package cz.cylelin.aevi.smartpos.helpers;

import com.telbelia.payment.TransactionStatus;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;

/**
 * Helper translating the state of a transaction to AEVI Pay API status.
 */
public class TransactionRequestHelper {

    private final Transaction transaction;

    public TransactionRequestHelper(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Translate from internal TransactionStatesEnum state to AEVI Pay API transaction status.
     * @return - Status of the transaction
     */
    public TransactionStatus getTransactionStatus() {
        TransactionStatus status;
        // A null state throws NullPointerException in this switch.
        switch (transaction.getState()) {
            case APPROVED:
                status = TransactionStatus.APPROVED;
                break;
            case DECLINED:
                status = TransactionStatus.DECLINED;
                break;
            // A connection error is reported as a timeout to the API caller.
            case CONNECTION_ERROR:
                status = TransactionStatus.TIMEOUT;
                break;
            // Every other internal state is reported as a generic error.
            default:
                status = TransactionStatus.ERROR;
        }
        return status;
    }
}
