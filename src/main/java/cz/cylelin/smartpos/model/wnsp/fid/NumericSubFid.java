/*
 * Sub-field with an int value and a raw int tag rather than a FidEnums constant; toString prints
 * the tag in hex, for example 'A' as 0x41.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

public class NumericSubFid extends SubFid {
    int value;

    public NumericSubFid(int type) {
        super();
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "NumericSubFid{" +
                "type=0x" + Integer.toHexString(type) +
                ", value=" + value +
                '}';
    }
}
