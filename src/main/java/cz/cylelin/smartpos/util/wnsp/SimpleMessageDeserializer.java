package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.message.MessageAck;
import cz.cylelin.smartpos.model.wnsp.message.MessageKeepAlive;
import cz.cylelin.smartpos.model.wnsp.message.MessageNak;
import cz.cylelin.smartpos.model.wnsp.message.MessageTransactionRequest;
import cz.cylelin.smartpos.model.wnsp.message.MessageTransactionResponse;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;

/**
 * Message deserializer for messages without external fid
 *
 */
public class SimpleMessageDeserializer extends WnspMessageDeserializer {

    public SimpleMessageDeserializer() {

    }

    @Override
    public WnspMessage deserialize(int[] b, int offset) throws WnspException {
        // the second byte should be the message type
        int type = b[1];

        switch (type) {
            // ACK carries no data, so the offset is not checked.
            case 6:// ACK
                return new MessageAck();
            case 21:// NAK
                return parseNak(b, offset);
            case 'A':
                return parseKeepAlive(b, offset);
            case 'c':
                return parseTransactionResponse(b, offset);
            case 't':
                return parseTransactionRequest(b, offset);
            default:
                throw new WnspException("Message type 0x" + Integer.toHexString(type) + " is not implemented");
        }
    }

    /**
     * Parse the NAK message
     * @param b byte array
     * @param len length of data
     * @return parsed message
     * @throws WnspException
     */
    protected MessageNak parseNak(int[] b, int len) throws WnspException {
        MessageNak msg;

        // Len is the payload length; empty means a plain NAK, a single 0x01 at index 4 means
        // enabled.
        if (len == 0) {
            msg = new MessageNak();
        } else if (len > 1) {
            // Anything longer than one payload element is rejected.
            throw new WnspException("Unexpected NAK packet length, got " + len);
        } else if (b[4] != 0x01) {
            throw new WnspException("Unexpected NAK packet value, got " + b[4]);
        } else {
            msg = new MessageNak();
            msg.setEnabled(true);
        }

        return msg;
    }

    /**
     * Parse the Keep alive message
     * @param b byte array
     * @param len length of data
     * @return parsed message
     * @throws WnspException
     */
    protected MessageKeepAlive parseKeepAlive(int[] b, int len) throws WnspException {
        MessageKeepAlive msg;

        // Same payload rule as NAK: empty or a single 0x01.
        if (len == 0) {
            msg = new MessageKeepAlive();
        } else if (len > 1) {
            throw new WnspException("Unexpected KEEP_ALIVE packet length, got " + len);
        } else if (b[4] != 0x01) {
            throw new WnspException("Unexpected KEEP_ALIVE packet value, got " + b[4]);
        } else {
            msg = new MessageKeepAlive();
            msg.setEnabled(true);
        }

        return msg;
    }

    /**
     * Parse the transaction request message
     * @param b the array
     * @param offset the offset
     * @return WnspMessage
     * @throws WnspException
     */
    protected WnspMessage parseTransactionRequest(int[] b, int offset) throws WnspException {
        // Parsing state is set before parseFids reads it back through getData and getOffset.
        this.data = b;
        this.offset = offset;
        MessageTransactionRequest msg = new MessageTransactionRequest();
        FidParser.parseFids(msg, this);
        return msg;
    }

    /**
     * Parse the transaction response message
     * @param b the array
     * @param offset the offset
     * @return WnspMessage
     * @throws WnspException
     */
    protected WnspMessage parseTransactionResponse(int[] b, int offset) throws WnspException {
        this.data = b;
        this.offset = offset;
        MessageTransactionResponse msg = new MessageTransactionResponse();
        FidParser.parseFids(msg, this);
        return msg;
    }
}
