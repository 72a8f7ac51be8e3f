/*
 * Reply to a status query, with the result status, the transaction state as text, the transaction
 * id and an authorization code.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

public class McmTransactionStatusResponse extends McmTransactionResponseEvent {

    public String state;

    public Long transactionId;

    /**
     * Left null by the three-argument constructor, so toString then prints authCode='null'.
     */
    public String authCode;

    public McmTransactionStatusResponse(ResponseStatus responseStatus, String state, Long transactionId) {
        super(responseStatus);

        this.state = state;
        this.transactionId = transactionId;
    }

    /**
     * Same as the shorter constructor but also records the authorization code.
     */
    public McmTransactionStatusResponse(ResponseStatus responseStatus, String state, Long transactionId, String authCode) {
        super(responseStatus);

        this.state = state;
        this.transactionId = transactionId;
        this.authCode = authCode;
    }

    @Override
    public String toString() {
        return "McmTransactionStatusResponse{" +
                "responseStatus='" + status + '\'' +
                ", state='" + state + '\'' +
                ", transactionId=" + transactionId +
                ", authCode='" + authCode + '\'' +
                '}';
    }
}
