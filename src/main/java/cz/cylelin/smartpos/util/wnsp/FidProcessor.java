package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.fid.Fid;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;

/**
 * Callback interface for parsing fids
 */
public interface FidProcessor {

    /**
     * Called when new fid has been found
     * @param msg the message this fid belongs to
     * @param fid the decoded fid
     * @param data the data array of whole message
     * @throws WnspException
     */
    void processFid(WnspMessage msg, DecodedFid fid, int[] data) throws WnspException;

    /**
     * Called when new subfid has been found
     * @param parent the parent fid
     * @param fid the decoded subfid
     * @param data the data array of whole message
     * @throws WnspException
     */
    void processSubFid(Fid parent, DecodedSubFid fid, int[] data) throws WnspException;

    /**
     * Getter for data
     * @return the data
     */
    int[] getData();

    /**
     * Getter for offset
     * @return the offset
     */
    int getOffset();
}
