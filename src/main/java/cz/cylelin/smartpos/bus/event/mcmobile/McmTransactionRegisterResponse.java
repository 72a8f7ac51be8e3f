/*
 * Reply to a registration request, carrying the status held by the base class plus the assigned
 * transaction id, order number and pairing URL. The constructor stores all three as given, so null
 * values are kept.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

public class McmTransactionRegisterResponse extends McmTransactionResponseEvent {

    public Long transactionId;

    public String orderNumber;

    public String pairingUrl;

    public McmTransactionRegisterResponse(ResponseStatus responseStatus, Long transactionId, String orderNumber, String pairingUrl) {
        super(responseStatus);

        this.transactionId = transactionId;
        this.orderNumber = orderNumber;
        this.pairingUrl = pairingUrl;
    }

    @Override
    public String toString() {
        // Builds a one-line log form, e.g. McmTransactionRegisterResponse{responseStatus=SUCCESS,
        // transactionId=5, pairingURL=null, orderNumber='A1'}.
        return "McmTransactionRegisterResponse{" +
                "responseStatus=" + status +
                ", transactionId=" + transactionId +
                ", pairingURL=" + pairingUrl +
                ", orderNumber='" + orderNumber + '\'' +
                '}';
    }
}
