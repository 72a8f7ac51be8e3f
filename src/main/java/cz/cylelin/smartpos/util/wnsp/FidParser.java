package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.fid.Fid;
import cz.cylelin.smartpos.model.wnsp.fid.FidEnums;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * FID / Subfid parsing utilities
 */
public class FidParser {

    private static final String TAG = LogUtils.getTag(FidParser.class);

    /**
     * Parse start/end for fid
     * @param data data
     * @param i current position
     * @param end end position
     * @return decoded fid
     */
    protected static DecodedFid parseFid(int[] data, int i, int end) {
        DecodedFid fid = new DecodedFid();
        // 27 (ESC) at the fid position means the fid has no content; end = start - 1 makes the
        // caller resume at i + 1.
        if (data[i] == 27) {
            // empty fid: skip it and continue parsing of the message
            LogUtils.warn(TAG, "Empty fid found at position " + i);
            fid.start = i;
            fid.end = i - 1;
        } else {
            try {
                FidEnums type = FidEnums.fromCode(data[i]);
                fid.setType(type);
            } catch (WnspException e) {
                // unknown fid types are tolerated, the fid is only skipped
                LogUtils.warn(TAG, "Unknown type of fid 0x" + Integer.toHexString(data[i]));
            }
            fid.start = i;
            // The scan stops at the next ESC (next fid) or at the record end; FS (28) only marks
            // that subfids exist.
            for (i++; i < end; i++) {
                if (data[i] == 28) {
                    fid.hasSubFids = true;
                } else if (data[i] == 27) {
                    break;
                }
            }
            // Inclusive end; if no ESC was met it is end - 1.
            fid.end = i - 1;
        }
        return fid;
    }

    protected static DecodedSubFid parseSubFid(int[] data, int i, int sfend) {
        DecodedSubFid sfid = new DecodedSubFid();
        int sftype = data[i];
        sfid.setType(sftype);
        sfid.start = i;
        // A subfid ends at the next FS (next subfid) or ESC (next fid).
        for (i++; i < sfend; i++) {
            int v = data[i];
            if (v == 28 || v == 27) {
                break;
            }
        }
        sfid.end = i - 1;
        return sfid;
    }

    /**
     * Parse all the subfids of given fid (given its starting position)
     * @param fid the fid
     * @param processor the processor
     * @param origFsPos original FS position
     */
    public static void processSubFids(Fid fid, FidProcessor processor, int origFsPos) {
        int pos = origFsPos;
        int[] data = processor.getData();
        // The record end lies four elements past the offset, the same bound parseFids uses.
        int end = processor.getOffset() + 4;// end of record

        do {
            DecodedSubFid sfid = parseSubFid(data, pos, end);
            try {
                processor.processSubFid(fid, sfid, data);
            } catch (WnspException e) {
                LogUtils.warning(TAG, "Unable to process subfid " + sfid, e);
            }
            // The element after a subfid is its terminator; ESC ends the parent fid, FS means
            // another subfid follows at end + 2.
            if (data[sfid.end + 1] == 27) {
                // end of the fid
                break;
            }
            pos = sfid.end + 2;
        } while (pos < end);
    }


    /**
     * Wrapper function for indexOf function
     * @param b byte array
     * @param pos position to start
     * @return position of the fs
     */
    public static int indexOfFs(int[] b, int pos) {
        for (int i = pos, l = b.length; i < l; i++) {
            if (b[i] == 28) {
                return i;
            }
        }
        // No FS found yields b.length, which makes a following checkFs index out of bounds.
        return b.length;
    }

    /**
     * Check for fs at the position
     * @param data data
     * @param pos position to check
     * @throws WnspException
     */
    public static void checkFs(int[] data, int pos) throws WnspException {
        if (data[pos] != 28) {
            throw new WnspException("Invalid packet - expected FS, got 0x" + Integer.toHexString(data[pos]) + ", position " + pos);
        }
    }

    /**
     * Parse all the fids in given message
     * @param msg the message
     * @param processor the processor
     * @throws WnspException
     */
    public static void parseFids(WnspMessage msg, FidProcessor processor) throws WnspException {
        // Elements before index 5 are header; the first fid's ESC is assumed to sit at index 4.
        int i = 5;// the first FID position

        int[] b = processor.getData();
        int end = processor.getOffset() + 4;
        do {
            DecodedFid fid = parseFid(b, i, end);
            // Fids with unknown types are skipped without reaching the processor.
            if (fid.getType() != null) {
                processor.processFid(msg, fid, b);
            }
            // Skip the inclusive end and the ESC after it to land on the next type code.
            i = fid.end + 2;
        } while (i < end);
    }

}
