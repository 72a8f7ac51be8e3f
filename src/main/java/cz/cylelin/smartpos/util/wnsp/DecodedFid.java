/*
 * Holds a fid's inclusive start and end indexes; getLength counts bytes after its type byte.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.model.wnsp.fid.Fid;

/**
 * Temporary object for start/end fid
 */
public class DecodedFid extends Fid {
    public int start;
    public int end;
    public boolean hasSubFids;

    public int getLength() {
        return end - start;
    }

}
