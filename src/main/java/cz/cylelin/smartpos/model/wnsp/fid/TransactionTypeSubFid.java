/*
 * Sub-field form of TransactionTypeFid. Its raw tag is FidEnums.X.code, and its subtype is parsed
 * by the same helper, so both accept the same bytes. toString prints the tag in decimal, unlike
 * the hex used by the other sub-fields.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

public class TransactionTypeSubFid extends SubFid {
    TransactionType subtype;

    public TransactionTypeSubFid() {
        this.type = FidEnums.X.code;
    }

    public TransactionType getSubtype() {
        return subtype;
    }

    public void parseSubtype(int c, int nextByte, int position) throws WnspException {
        subtype = TransactionTypeFidHelper.parseType(c, nextByte, position);
    }

    @Override
    public String toString() {
        return "TransactionTypeSubFid{" +
                "type=" + type +
                ", subtype=" + subtype +
                '}';
    }
}
