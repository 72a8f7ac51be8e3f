/*
 * Turns a received message array into a transaction response, event request or event response,
 * picked by the type byte at index 1. FidParser walks the fids and calls back into processFid,
 * which handles 'e' and '+' fids here and hands the rest to the parent deserializer. For fids that
 * hold subfids, FidParser.processSubFids then calls back processSubFid for each one, which builds
 * a string, numeric or transaction-type subfid and adds it to its parent fid. The message field
 * and the stored array and offset are overwritten on each deserialize call.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.fid.ExternalFid;
import cz.cylelin.smartpos.model.wnsp.fid.Fid;
import cz.cylelin.smartpos.model.wnsp.fid.NumericSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.PlusFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionTypeSubFid;
import cz.cylelin.smartpos.model.wnsp.message.MessageEventRequest;
import cz.cylelin.smartpos.model.wnsp.message.MessageEventResponse;
import cz.cylelin.smartpos.model.wnsp.message.MessageTransactionResponse;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;

import java.util.List;

/**
 * Message with external fid deserializer
 */
public class MessageWithExternalFidDeserializer extends WnspMessageDeserializer {

    WnspMessage message;

    /**
     * If the byte after 'X' is 's', exactly one more byte must follow, so getLength must be 2:
     * bytes 'X','s','A' at 10..12 give parseSubtype('s','A',10). Any other byte is passed alone,
     * with 0 as the second value.
     */
    private TransactionTypeSubFid parseTransactionTypeSubFid(DecodedSubFid fid, int[] data) throws WnspException {
        TransactionTypeSubFid subfid = new TransactionTypeSubFid();
        if (data[fid.start + 1] == 's') {
            if (fid.getLength() != 2) {
                throw new WnspException("Parse error of fid 'X' at position " + fid.start);
            }
            subfid.parseSubtype(data[fid.start + 1], data[fid.start + 2], fid.start);
        } else {
            subfid.parseSubtype(data[fid.start + 1], 0, fid.start);
        }
        return subfid;
    }

    // the 'e' fid
    private ExternalFid parseExternalFid(DecodedFid fid, int[] data) throws WnspException {
        // The byte right after 'e' is the subtype, so subfids need length above 1: FS must sit at
        // start + 2, and the first subfid begins at start + 3.
        ExternalFid f = new ExternalFid();
        f.parseSubtype(data[fid.start + 1], fid.start + 1);
        if (fid.getLength() > 1) {
            // there are subfids
            FidParser.checkFs(data, fid.start + 2);
            FidParser.processSubFids(f, this, fid.start + 3);
        }
        return f;
    }

    // special plus fid
    private PlusFid parsePlusFid(DecodedFid fid, int[] data) throws WnspException {
        // Unlike the 'e' fid, there is no subtype byte, so FS is expected right after '+' and
        // subfids begin at start + 2.
        PlusFid f = new PlusFid();
        if (fid.getLength() > 1) {
            // there are subfids
            FidParser.checkFs(data, fid.start + 1);
            FidParser.processSubFids(f, this, fid.start + 2);
        }
        return f;
    }

    @Override
    public WnspMessage deserialize(int[] b, int offset) throws WnspException {
        // parseFids takes its array and its end bound (offset + 4) from this processor rather than
        // from its arguments, so these are set before parsing starts.
        this.data = b;
        this.offset = offset;

        // the second byte should be the message type
        int type = b[1];
        // An unknown type throws before any fid is parsed.
        switch (type) {
            case 'c':// transaction response
                message = new MessageTransactionResponse();
                break;
            case 'e':// event request
                message = new MessageEventRequest();
                break;
            case 'h':// event response
                message = new MessageEventResponse();
                break;
            default:
                throw new WnspException("Unsupported message type 0x" + Integer.toHexString(type));
        }

        FidParser.parseFids(message, this);

        return message;
    }

    @Override
    public void processSubFid(Fid parent, DecodedSubFid fid, int[] data) throws WnspException {
        // Decoded once for every subfid type, from the byte after the type byte up to the
        // inclusive end.
        String asciiPart = WnspUtils.toAsciiString(data, fid.start + 1, fid.end);
        switch (data[fid.start]) {
            case 'A':
            case 'L':
            case 'M':
            case 'T':
            case 'b':
            case 'c':
                StringSubFid subfid = new StringSubFid(data[fid.start]);
                subfid.setText(asciiPart);
                parent.addSubFid(subfid);
                break;
            case 'X':
                TransactionTypeSubFid subfidX = parseTransactionTypeSubFid(fid, data);
                parent.addSubFid(subfidX);
                break;
            case 'o':
            case 'r':
            case 't':
                NumericSubFid nsubfid = new NumericSubFid(data[fid.start]);
                try {
                    // For example "123" gives 123; an empty or non-numeric part throws, with the
                    // NumberFormatException kept as the cause.
                    nsubfid.setValue(Integer.parseInt(asciiPart));
                } catch (NumberFormatException e) {
                    throw new WnspException("Unable to convert numerical SubFid to number '" + asciiPart + "', position " + fid.start, e);
                }
                parent.addSubFid(nsubfid);
                break;
            default:
                // processSubFids catches this exception, logs it and goes on with the next subfid,
                // so one bad subfid does not stop the fid.
                throw new WnspException("Unknown SubFID type, got 0x" + Integer.toHexString(data[fid.start]) + ", position " + fid.start);
        }
    }

    @Override
    public void processFid(WnspMessage msg, DecodedFid fid, int[] data) throws WnspException {
        switch (data[fid.start]) {
            case 'e':
                msg.addFid(parseExternalFid(fid, data));
                break;
            case '+':
                msg.addFid(parsePlusFid(fid, data));
                break;
            default:
                // hasSubFids was set when the parser found an FS before the next fid separator.
                super.processFid(msg, fid, data);
                if (fid.hasSubFids) {
                    // parse the subfids of the fid just added by the parent processor
                    List<Fid> list = msg.getFids();
                    // The code relies on the fid just added by super.processFid being the last one
                    // in the list.
                    Fid f = list.get(list.size() - 1);
                    // The first FS after the fid's type byte marks the start of its subfids, which
                    // begin one position later.
                    int pos = FidParser.indexOfFs(data, fid.start);
                    FidParser.checkFs(data, pos);
                    FidParser.processSubFids(f, this, pos+1);
                }
        }
    }
}
