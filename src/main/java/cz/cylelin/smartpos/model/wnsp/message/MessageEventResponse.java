/*
 * Message subclass whose constructor fixes its type to EVENT_RES.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public class MessageEventResponse extends WnspMessage {
    public MessageEventResponse() {
        this.type = MessageType.EVENT_RES;
    }
}
