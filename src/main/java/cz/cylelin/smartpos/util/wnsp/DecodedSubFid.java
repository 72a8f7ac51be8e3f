/*
 * Holds a subfid's inclusive start and end indexes; getLength counts bytes after its type byte.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.model.wnsp.fid.SubFid;

/**
 * Temp object for start/end subfid
 */
public class DecodedSubFid extends SubFid {

    public int start;
    public int end;

    public int getLength() {
        return end - start;
    }

}
