package cz.cylelin.smartpos.model.wnsp.fid;

/**
 * 'Last response fid'. WNSP tag 'F'.
 */
public class LastResponseFid extends Fid{
    /**
     * The type is fixed to F. Only sub-FIDs carry content.
     */
    public LastResponseFid() {
        this.type = FidEnums.F;
    }
}
