/*
 * Appends a message's body to an ExpandableArray whose type byte is already at index 1; serialize
 * picks the encoding from that byte, not from the message's class. Fid-carrying types write each
 * fid as separator 27, the fid code and its value as one int per char, with external fids adding a
 * subtype char and FS-led (28) subfids. NAK and keep-alive write one 0x01 when enabled and nothing
 * otherwise, matching the parser, which reads an empty body as disabled. ACK and 'S' write no
 * body.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.fid.CardTypeFid;
import cz.cylelin.smartpos.model.wnsp.fid.ExternalFid;
import cz.cylelin.smartpos.model.wnsp.fid.Fid;
import cz.cylelin.smartpos.model.wnsp.fid.FidEnums;
import cz.cylelin.smartpos.model.wnsp.fid.MessageTypeFid;
import cz.cylelin.smartpos.model.wnsp.fid.NumericFid;
import cz.cylelin.smartpos.model.wnsp.fid.NumericSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.SubFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionDateFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionType;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionTypeFid;
import cz.cylelin.smartpos.model.wnsp.message.MessageKeepAlive;
import cz.cylelin.smartpos.model.wnsp.message.MessageNak;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;

import java.text.SimpleDateFormat;

/**
 * Serializer for messages without external fid
 */
public class SimpleMessageSerializer extends WnspMessageSerializer {

    /**
     * Grows the array when size plus the value length would pass its capacity, to at least size +
     * 50. It returns the count of ints written: the value "150" writes 27, the code and
     * '1','5','0', and returns 5.
     */
    protected int writeFid(FidEnums type, String value, ExpandableArray w) {
        int ti = 0;
        // output fid separator
        w.ensureCapacity(value.length(), 50);
        w.data[w.size++] = 27;
        w.data[w.size++] = type.getCode();
        for (int i = 0, l = value.length(); i < l; i++) {
            w.data[w.size++] = value.charAt(i);
            ti ++;
        }
        ti+=2;
        return ti;
    }

    protected void writeCardTypeFid(CardTypeFid fid, ExpandableArray w) {
        String s = fid.getSubtype().name();
        // An unspecified card type goes out as one space, so the fid still carries a value.
        if (fid.getSubtype() == CardTypeFid.Type.UNSPECIFIED) {
            s = " ";
        }
        writeFid(fid.getType(), s, w);
    }

    /**
     * Serialize the external fid
     * @param fid the fid
     * @param w the array
     */
    protected void writeExternalFid(ExternalFid fid, ExpandableArray w) {
        // output fid separator
        w.data[w.size++] = 27;
        // output type of fid
        w.data[w.size++] = fid.getType().getCode();
        // output the special subtype
        w.data[w.size++] = fid.getSubtype().name().charAt(0);
        // iterate subfid
        for (SubFid f : fid.getSubFids()) {
            // Each subfid starts with FS and its type; a string subfid writes its text, a numeric
            // one its decimal digits, and any other kind writes no payload.
            w.data[w.size++] = 28;
            w.data[w.size++] = f.getType();
            String s;
            if (f instanceof StringSubFid) {
                s = ((StringSubFid) f).getText();
            } else if (f instanceof NumericSubFid) {
                s = Integer.toString(((NumericSubFid) f).getValue());
            } else {
                s = "";
            }
            // Capacity is checked only for the payload, with a growth of at least 100.
            w.ensureCapacity(s.length(), 100);
            for (int i = 0, l = s.length(); i < l; i++) {
                w.data[w.size++] = s.charAt(i);
            }
        }
    }

    protected void writeMessageTypeFid(MessageTypeFid fid, ExpandableArray w) {
        // The enum constant's name is written as the value.
        String s = fid.getSubtype().name();
        writeFid(fid.getType(), s, w);
    }

    protected void writeNumericFid(NumericFid fid, ExpandableArray w) {
        // For example -5 is written as the chars '-' and '5'.
        String s = Integer.toString(fid.getValue());
        writeFid(fid.getType(), s, w);
    }

    protected void writeStringFid(StringFid fid, ExpandableArray w) {
        writeFid(fid.getType(), fid.getText(), w);
    }

    protected void writeTransactionDateFid(TransactionDateFid fid, ExpandableArray w) {
        // Written as eight digits, year then month then day, using the default time zone of
        // SimpleDateFormat.
        String s = new SimpleDateFormat("yyyyMMdd").format(fid.getDate());
        writeFid(fid.getType(), s, w);
    }

    protected void writeTransactionTypeFid(TransactionTypeFid fid, ExpandableArray w) {
        String s = fid.getSubtype().name();
        // QUESTION is written as "?", not as its enum name.
        if (fid.getSubtype() == TransactionType.QUESTION) {
            s = "?";
        }
        writeFid(fid.getType(), s, w);
    }

    protected void writeKeepAlive(MessageKeepAlive msg, ExpandableArray w) {
        // A disabled keep-alive leaves the body empty.
        if (msg.isEnabled()) {
            w.data[w.size++] = 0x01;
        }
    }

    protected void writeNak(MessageNak msg, ExpandableArray w) {
        // A disabled NAK leaves the body empty.
        if (msg.isEnabled()) {
            w.data[w.size++] = 0x01;
        }
    }

    @Override
    public void serialize(WnspMessage message, ExpandableArray array) throws WnspException {
        // The message is cast according to this byte, so a message of another class than the one
        // the byte names throws a ClassCastException.
        switch (array.data[1]) {
            case 't':// transaction request
            case 'e':// event request
            case 'c':// transaction response
            case 'h':// event response
                writeFids(message, array);
                break;
            case 6:// ACK
            case 'S':
                break;
            case 21:// NAK
                writeNak((MessageNak)message,array);
                break;
            case 'A':
                writeKeepAlive((MessageKeepAlive) message, array);
                break;
            default:
                throw new WnspException("Message type 0x" + Integer.toHexString(array.data[1]) + " is not implemented");
        }
    }

    protected void writeFids(WnspMessage message, ExpandableArray a) throws WnspException {
        // Fids are written in list order; an unsupported kind throws after the earlier fids are
        // already appended.
        for (Fid f : message.getFids()) {
            if (f instanceof StringFid) {
                writeStringFid((StringFid) f, a);
            } else if (f instanceof NumericFid) {
                writeNumericFid((NumericFid) f, a);
            } else if (f instanceof MessageTypeFid) {
                writeMessageTypeFid((MessageTypeFid) f, a);
            } else if (f instanceof TransactionDateFid) {
                writeTransactionDateFid((TransactionDateFid) f, a);
            } else if (f instanceof CardTypeFid) {
                writeCardTypeFid((CardTypeFid) f, a);
            } else if (f instanceof TransactionTypeFid) {
                writeTransactionTypeFid((TransactionTypeFid) f, a);
            } else if (f instanceof ExternalFid) {
                writeExternalFid((ExternalFid) f, a);
            } else {
                throw new WnspException("Not implemented " + f.getType());
            }
        }
    }

}
