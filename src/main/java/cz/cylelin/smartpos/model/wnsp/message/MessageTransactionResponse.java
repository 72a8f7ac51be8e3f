/*
 * Message subclass whose constructor fixes its type to TRANSACTION_RES.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public class MessageTransactionResponse extends WnspMessage {
    public MessageTransactionResponse() {
        this.type = MessageType.TRANSACTION_RES;
    }
}
