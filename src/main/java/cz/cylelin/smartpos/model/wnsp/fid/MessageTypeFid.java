/*
 * Models the WNSP field with tag 'k' and a one-character subtype. 'R', 'I', 'A' and lowercase 'u'
 * map to the constants of the same name, and any other byte throws WnspException.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

/**
 * 'Message type fid'. WNSP tag 'k'.
 */
public class MessageTypeFid extends Fid {
    /**
     * Stays null until parseSubtype succeeds.
     */
    Type subtype;

    public MessageTypeFid() {
        this.type = FidEnums.k;
    }

    public Type getSubtype() {
        return subtype;
    }

    public void parseSubtype(int value, int position) throws WnspException {
        switch (value) {
            case 'R':
                subtype = Type.R;
                break;
            case 'I':
                subtype = Type.I;
                break;
            case 'A':
                subtype = Type.A;
                break;
            // Case matters: only lowercase 'u' (0x75) is accepted, and uppercase 'U' (0x55) falls
            // to the default.
            case 'u':
                subtype = Type.u;
                break;
            default:
                // The error reports the rejected byte in hex and its position in the input.
                throw new WnspException("Unknown subtype of fid 'M', got 0x" + Integer.toHexString(value) + " at position " + position);
        }
    }

    @Override
    public String toString() {
        return "MessageTypeFid{" +
                "type=" + type +
                ", subtype=" + subtype +
                formatSubFids() +
                '}';
    }

    /**
     * Subtype of the message type fid.
     */
    public enum Type {
        A,
        I,
        R,
        u
    }
}
