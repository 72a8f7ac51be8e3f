/*
 * Field-less request event; the answer comes as a TransactionResponse whose
 * lastTransactionResponse is set.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted by the app; asks the terminal to repeat the response of its last transaction.
 */
public class TransactionResponseDuplicateRequest {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
