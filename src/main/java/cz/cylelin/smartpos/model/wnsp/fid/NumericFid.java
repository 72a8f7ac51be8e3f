/*
 * Holds an int-valued WNSP field. One constructor resolves the tag from a raw code and leaves the
 * value at 0 until setValue; the other takes both directly.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

/**
 * Numeric FID.
 */
public class NumericFid extends Fid {
    int value;

    /**
     * Any WnspException from FidEnums.fromCode propagates, so no object is created.
     */
    public NumericFid(int type) throws WnspException {
        this.type = FidEnums.fromCode(type);
    }

    public NumericFid(FidEnums fidEnums, int value) {
        type = fidEnums;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "NumericFid{" +
                "type=" + type +
                ", value=" + value +
                '}';
    }
}
