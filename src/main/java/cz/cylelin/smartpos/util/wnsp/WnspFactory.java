/*
 * Builds and checks whole frames. serialize lets SimpleMessageSerializer append the payload after
 * the header slots, then fills in the length, LRC and ETX. createMessage checks length, ETX and
 * LRC before it picks a deserializer by the type byte.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;

/**
 * Frames messages for the terminal and parses the terminal's frames (layout in {@link WnspUtils}).
 */
public class WnspFactory {

    /**
     * Serializes the message into a complete frame.
     *
     * @param message the message, its type must be set
     * @return the frame as unsigned values
     * @throws WnspException if the message cannot be written
     */
    public static int[] serialize(WnspMessage message) throws WnspException {
        if (message.getType() == null) {
            throw new WnspException("Message without type cannot be sent: " + message);
        }
        ExpandableArray array = new ExpandableArray(new int[256], 4);
        array.data[0] = WnspUtils.STX;
        array.data[1] = message.getType().getCode();
        new SimpleMessageSerializer().serialize(message, array);

        // Slots 0 to 3 hold the header, so the payload length is the final size minus 4: a size of
        // 14 gives 10, written below as 0x00 0x0A.
        int length = array.size - 4;
        // The length field has two bytes, so 65535 is the largest payload.
        if (length > 0xffff) {
            throw new WnspException("Message payload too long: " + length);
        }
        array.data[2] = length >> 8;
        array.data[3] = length & 0xff;
        array.ensureCapacity(2, 2);
        // The LRC covers the type, length and payload bytes but not STX.
        array.data[array.size] = WnspUtils.lrc(array.data, 1, array.size);
        array.size++;
        array.data[array.size++] = WnspUtils.ETX;
        array.trim();
        return array.data;
    }

    /**
     * Parses one frame (starting with STX) into its message.
     *
     * @param frame the frame as unsigned values
     * @return the message
     * @throws WnspException if the frame is damaged or its type is not known
     */
    public static WnspMessage createMessage(int[] frame) throws WnspException {
        if (frame.length < WnspUtils.FRAME_OVERHEAD) {
            throw new WnspException("Frame too short: " + frame.length + " bytes");
        }
        // end is the LRC's index and ETX sits right after it. A payload of 3 puts the LRC at 7 and
        // ETX at 8, so at least 9 values are needed; values after ETX are ignored.
        int length = (frame[2] << 8) | frame[3];
        int end = 4 + length;
        if (frame.length < end + 2 || frame[end + 1] != WnspUtils.ETX) {
            throw new WnspException("Frame of payload length " + length + " is not complete: " + WnspUtils.fieldsToHex(frame));
        }
        int lrc = WnspUtils.lrc(frame, 1, end);
        if (frame[end] != lrc) {
            throw new WnspException("Wrong LRC 0x" + Integer.toHexString(frame[end]) + ", expected 0x" + Integer.toHexString(lrc));
        }

        WnspMessageDeserializer deserializer;
        // Only types c, e and h go to MessageWithExternalFidDeserializer. Every other type byte,
        // known or not, goes to SimpleMessageDeserializer, and each deserializer receives the
        // payload length.
        switch (frame[1]) {
            case 'c':
            case 'e':
            case 'h':
                deserializer = new MessageWithExternalFidDeserializer();
                break;
            default:
                deserializer = new SimpleMessageDeserializer();
        }
        return deserializer.deserialize(frame, length);
    }
}
