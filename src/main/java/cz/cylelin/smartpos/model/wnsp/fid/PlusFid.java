/*
 * Field with the fixed tag FidEnums.PLUS and no data of its own beyond the inherited sub-fields.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

/**
 * Plus fid. WNSP tag is '+'.
 */
public class PlusFid extends Fid {
    public PlusFid() {
        this.type = FidEnums.PLUS;
    }

    @Override
    public String toString() {
        return "PlusFid{" +
                "type=" + type +
                formatSubFids() +
                '}';
    }
}
