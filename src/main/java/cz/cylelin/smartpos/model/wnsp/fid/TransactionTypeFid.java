/*
 * Field with the fixed tag X whose subtype is a TransactionType. The subtype is set directly in a
 * constructor or parsed from bytes by TransactionTypeFidHelper.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

public class TransactionTypeFid extends Fid {
    TransactionType subtype;

    public TransactionTypeFid() {
        super();
        type = FidEnums.X;
    }

    public TransactionTypeFid(TransactionType type) {
        super();
        this.type = FidEnums.X;
        subtype = type;
    }

    public TransactionType getSubtype() {
        return subtype;
    }

    /**
     * nextByte matters only when c is 's', so callers must pass the byte that follows c.
     */
    public void parseSubtype(int c, int nextByte, int position) throws WnspException {
        subtype = TransactionTypeFidHelper.parseType(c, nextByte, position);
    }

    @Override
    public String toString() {
        return "TransactionTypeFid{" +
                "type=" + type +
                ", subtype=" + subtype +
                '}';
    }
}
