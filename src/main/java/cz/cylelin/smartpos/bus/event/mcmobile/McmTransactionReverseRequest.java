/*
 * Asks for reversal of the transaction identified by the given id.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

public class McmTransactionReverseRequest {

    public Long transactionId;

    public McmTransactionReverseRequest(Long transactionId) {
        this.transactionId = transactionId;
    }
}
