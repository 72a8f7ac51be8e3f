/*
 * Base type for WNSP fields: a FidEnums tag plus a list of sub-fields. Subclasses set the tag in
 * their constructors and use formatSubFids in their own toString.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import java.util.ArrayList;
import java.util.List;

public class Fid {
    FidEnums type;
    /**
     * The capacity of 3 is only a sizing hint and the list grows as needed; getSubFids returns
     * this same list, so changes made by callers affect the fid.
     */
    List<SubFid> subFids = new ArrayList<SubFid>(3);

    public void setType(FidEnums type) {
        this.type = type;
    }

    public void addSubFid(SubFid subFid) {
        this.subFids.add(subFid);
    }

    public List<SubFid> getSubFids() {
        return subFids;
    }

    public FidEnums getType() {
        return type;
    }

    protected String formatSubFids() {
        StringBuilder sb = new StringBuilder();
        for (SubFid fid : subFids) {
            // Each sub-field goes on its own line, indented four spaces; with no sub-fields the
            // result is an empty string.
            sb.append('\n')
                    .append("    ").append(fid.toString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Fid{" +
                "type=" + type +
                formatSubFids() +
                '}';
    }
}
