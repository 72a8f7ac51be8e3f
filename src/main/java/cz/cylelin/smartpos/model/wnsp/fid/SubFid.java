/*
 * Base sub-field holding only a raw int tag, which subclasses set in their constructors; toString
 * prints the tag in hex.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

public class SubFid {
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SubFid{" +
                "type=0x" + Integer.toHexString(type) +
                '}';
    }
}
