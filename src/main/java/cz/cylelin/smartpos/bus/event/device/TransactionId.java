/*
 * Immutable event carrying the terminal's id string; this is the id a reversal later needs as its
 * reverseId.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * The id the terminal gave to the running transaction.
 */
public class TransactionId {

    public final String transactionId;

    public TransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        return "TransactionId{transactionId='" + transactionId + "'}";
    }
}
