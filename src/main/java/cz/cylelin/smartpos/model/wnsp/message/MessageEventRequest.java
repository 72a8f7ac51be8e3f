/*
 * Message subclass whose constructor fixes its type to EVENT_REQ.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public class MessageEventRequest extends WnspMessage {
    public MessageEventRequest() {
        this.type = MessageType.EVENT_REQ;
    }
}
