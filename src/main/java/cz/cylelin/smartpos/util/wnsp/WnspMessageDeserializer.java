/*
 * Base of the deserializers as a FidProcessor. processFid turns one decoded fid into a typed Fid
 * chosen by its type letter and appends it to the message. processSubFid rejects every sub-fid, so
 * a subclass that accepts them must override it. data and offset hold the current frame and its
 * payload length and are exposed through getData and getOffset, so they must be set before
 * parsing.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.fid.CardTypeFid;
import cz.cylelin.smartpos.model.wnsp.fid.Fid;
import cz.cylelin.smartpos.model.wnsp.fid.FidEnums;
import cz.cylelin.smartpos.model.wnsp.fid.LastResponseFid;
import cz.cylelin.smartpos.model.wnsp.fid.MessageTypeFid;
import cz.cylelin.smartpos.model.wnsp.fid.NumericFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionDateFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionTypeFid;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Base of the message deserializers: turns each fid of a frame into its Fid object.
 */
public abstract class WnspMessageDeserializer implements FidProcessor {

    /**
     * The frame being parsed (type at index 1, payload from index 4)
     */
    protected int[] data;

    /**
     * Payload length of the frame being parsed
     */
    protected int offset;

    /**
     * @param data   the frame as unsigned values
     * @param offset payload length
     * @return the message
     * @throws WnspException if the frame is not a valid message
     */
    public abstract WnspMessage deserialize(int[] data, int offset) throws WnspException;

    @Override
    public void processFid(WnspMessage msg, DecodedFid fid, int[] data) throws WnspException {
        // the value runs from the byte after the code to the fid end or to its first sub-fid
        int valueEnd = fid.end;
        if (fid.hasSubFids) {
            // indexOfFs searches from the fid's code, and one is taken off to leave the FS out: a
            // code at 10 and an FS at 14 give the value 11 to 13. An FS right after the code gives
            // an empty value.
            valueEnd = FidParser.indexOfFs(data, fid.start) - 1;
        }
        String value = WnspUtils.toAsciiString(data, fid.start + 1, valueEnd);
        switch (fid.getType()) {
            case A:
            case R:
            case w:
                NumericFid numericFid = new NumericFid(fid.getType(), 0);
                try {
                    // Empty or non-digit text fails as a WnspException wrapping the
                    // NumberFormatException; a leading sign is accepted by parseInt.
                    numericFid.setValue(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    throw new WnspException("Unable to convert fid '" + (char) data[fid.start] + "' to number '" + value + "', position " + fid.start, e);
                }
                msg.addFid(numericFid);
                break;
            case C:
                CardTypeFid cardTypeFid = new CardTypeFid();
                // Only the one byte after the code is read as the subtype, passed together with
                // its position.
                cardTypeFid.parseSubtype(data[fid.start + 1], fid.start + 1);
                msg.addFid(cardTypeFid);
                break;
            case F:
                // The value text is not kept; the fid is created empty.
                msg.addFid(new LastResponseFid());
                break;
            case X:
                TransactionTypeFid transactionTypeFid = new TransactionTypeFid();
                // The subtype is the first value character plus the second one when there is one,
                // else 0: "sU" gives 's' and 'U', and "P" gives 'P' and 0.
                transactionTypeFid.parseSubtype(data[fid.start + 1], value.length() > 1 ? value.charAt(1) : 0, fid.start + 1);
                msg.addFid(transactionTypeFid);
                break;
            case d:
                TransactionDateFid dateFid = new TransactionDateFid();
                try {
                    // A new SimpleDateFormat is made per call because the class is not
                    // thread-safe. It is lenient by default, so out-of-range fields roll over, and
                    // text after the eight digits is ignored.
                    dateFid.setDate(new SimpleDateFormat("yyyyMMdd").parse(value));
                } catch (ParseException e) {
                    throw new WnspException("Unable to parse date of fid 'd' '" + value + "', position " + fid.start, e);
                }
                msg.addFid(dateFid);
                break;
            case k:
                MessageTypeFid messageTypeFid = new MessageTypeFid();
                messageTypeFid.parseSubtype(data[fid.start + 1], fid.start + 1);
                msg.addFid(messageTypeFid);
                break;
            case J:
            case N:
            case S:
            case T:
            case n:
                // These keep the value text as it is, without conversion.
                msg.addFid(new StringFid(fid.getType(), value));
                break;
            default:
                // no value of its own; only its sub-fids (if any) carry content
                Fid plain = new Fid();
                plain.setType(fid.getType());
                msg.addFid(plain);
        }
    }

    @Override
    public void processSubFid(Fid parent, DecodedSubFid fid, int[] data) throws WnspException {
        // Any sub-fid fails the whole message; the error names the sub-fid's first byte and its
        // position.
        throw new WnspException("Sub-fids are not expected in this message, got 0x" + Integer.toHexString(data[fid.start]) + ", position " + fid.start);
    }

    @Override
    public int[] getData() {
        return data;
    }

    @Override
    public int getOffset() {
        return offset;
    }
}
