/*
 * Models the WNSP field with tag 'C', whose subtype is read from one input character. parseSubtype
 * maps 'C', 'M', 'L' and 'T' to the enum constants of the same name, and a space to UNSPECIFIED.
 * toString also prints the sub-fields inherited from Fid.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

/**
 * 'Card type fid'. WNSP tag 'C'.
 */
public class CardTypeFid extends Fid {
    /**
     * Stays null until parseSubtype succeeds.
     */
    Type subtype;

    public CardTypeFid() {
        this.type = FidEnums.C;
    }

    public Type getSubtype() {
        return subtype;
    }

    public void parseSubtype(int value, int position) throws WnspException {
        switch (value) {
            case 'C':
                subtype = Type.C;
                break;
            case 'M':
                subtype = Type.M;
                break;
            case 'L':
                subtype = Type.L;
                break;
            case 'T':
                subtype = Type.T;
                break;
            case ' ':
                subtype = Type.UNSPECIFIED;
                break;
            default:
                // Any other byte aborts parsing. For example, 'A' read at position 7 reports "0x41
                // at position 7".
                throw new WnspException("Unknown subtype of fid 'C', got 0x" + Integer.toHexString(value) + " at position " + position);
        }
    }

    @Override
    public String toString() {
        return "CardTypeFid{" +
                "subtype=" + subtype +
                formatSubFids() +
                '}';
    }

    /**
     * Subtype of the card type fid.
     */
    public enum Type {
        C,
        L,
        M,
        T,
        UNSPECIFIED
    }
}
