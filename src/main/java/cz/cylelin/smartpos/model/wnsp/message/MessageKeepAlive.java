/*
 * Message subclass whose constructor fixes its type to KEEP_ALIVE, plus an enabled flag that
 * defaults to false.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public class MessageKeepAlive extends WnspMessage {
    boolean enabled;

    public MessageKeepAlive() {
        this.type = MessageType.KEEP_ALIVE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
