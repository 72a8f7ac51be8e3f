/*
 * Reply to a reversal, carrying the status and the id of the reversed transaction.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

public class McmTransactionReverseResponse extends McmTransactionResponseEvent {

    /**
     * Primitive, so a null Long handed to the constructor fails at unboxing in the caller.
     */
    public long transactionId;

    public McmTransactionReverseResponse(ResponseStatus responseStatus, long transactionId) {
        super(responseStatus);

        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        return "McmTransactionReverseResponse{" +
                "responseStatus='" + status + '\'' +
                ", transactionId=" + transactionId +
                '}';
    }
}
