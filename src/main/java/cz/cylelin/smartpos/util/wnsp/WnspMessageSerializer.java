package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;

/**
 * Writes the payload of a message into an array that already holds the frame header.
 */
public abstract class WnspMessageSerializer {

    /**
     * @param message the message
     * @param array   frame header at indexes 0..3 (type at 1); the payload is appended at size
     * @throws WnspException if the message cannot be written
     */
    public abstract void serialize(WnspMessage message, ExpandableArray array) throws WnspException;
}
