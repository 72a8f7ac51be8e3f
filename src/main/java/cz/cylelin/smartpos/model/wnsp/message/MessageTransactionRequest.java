/*
 * Message subclass whose constructor fixes its type to TRANSACTION_REQ.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public class MessageTransactionRequest extends WnspMessage {
    public MessageTransactionRequest() {
        this.type = MessageType.TRANSACTION_REQ;
    }
}
