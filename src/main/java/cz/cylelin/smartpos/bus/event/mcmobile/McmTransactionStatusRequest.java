/*
 * Asks for the current state of the transaction with the given id.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

public class McmTransactionStatusRequest {

    public Long transactionId;

    public McmTransactionStatusRequest(Long transactionId) {
        this.transactionId = transactionId;
    }
}
