/*
 * Models the WNSP field with tag 'e', whose subtype is one input character. The letters I, R, D,
 * T, Q, L and M map to the constants of the same name. Any other byte throws WnspException with
 * the byte in hex and its position. There is no unspecified case, so a space is rejected.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

/**
 * 'External fid'. WNSP tag 'e'.
 */
public class ExternalFid extends Fid {
    /**
     * Stays null until parseSubtype succeeds; a failed parse leaves the previous value unchanged.
     */
    Type subtype;

    public ExternalFid() {
        this.type = FidEnums.e;
    }

    public Type getSubtype() {
        return subtype;
    }

    /**
     * Takes an int, so a byte read from a stream can be passed directly; character cases compare
     * by code, for example 'Q' is 0x51.
     */
    public void parseSubtype(int value, int position) throws WnspException {
        switch (value) {
            case 'I':
                subtype = Type.I;
                break;
            case 'R':
                subtype = Type.R;
                break;
            case 'D':
                subtype = Type.D;
                break;
            case 'T':
                subtype = Type.T;
                break;
            case 'Q':
                subtype = Type.Q;
                break;
            case 'L':
                subtype = Type.L;
                break;
            case 'M':
                subtype = Type.M;
                break;
            default:
                throw new WnspException("Unknown subtype of fid 'e', got 0x" + Integer.toHexString(value) + " at position " + position);
        }
    }

    @Override
    public String toString() {
        return "ExternalFid{" +
                "type=" + type +
                ", subtype=" + subtype +
                formatSubFids() +
                '}';
    }

    /**
     * Constants are listed alphabetically, not in the order the switch tests them.
     */
    public enum Type {
        D,
        I,
        L,
        M,
        Q,
        R,
        T
    }
}
