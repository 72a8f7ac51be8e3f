/*
 * Message subclass whose constructor fixes its type to ACK.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public class MessageAck extends WnspMessage {
    public MessageAck() {
        this.type = MessageType.ACK;
    }
}
