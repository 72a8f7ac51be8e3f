/*
 * Message subclass whose constructor fixes its type to NAK, plus an enabled flag defaulting to
 * false.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public class MessageNak extends WnspMessage {
    boolean enabled;

    public MessageNak() {
        this.type = MessageType.NAK;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
