/*
 * Byte helpers for the frame layout. They convert between Java's signed bytes and the unsigned int
 * values the parsers use, find and cut frames in received data, compute the LRC and format hex for
 * log messages.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.exception.WnspException;

import java.util.Arrays;
import java.util.List;

/**
 * WNSP byte utilities. A frame is STX, type, payload length (2 bytes, big endian), payload, LRC,
 * ETX; the payload is a list of fids, each started by ESC, with sub-fids started by FS. Frames
 * are handled as int arrays of unsigned byte values (0..255) and sent as bytes.
 */
public class WnspUtils {

    public static final int STX = 0x02;
    public static final int ETX = 0x03;

    /**
     * Length of a frame without payload: STX, type, two length bytes, LRC and ETX.
     */
    public static final int FRAME_OVERHEAD = 6;

    public static byte[] toBytes(int[] data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The cast keeps the low eight bits, so 255 becomes the byte -1.
            bytes[i] = (byte) data[i];
        }
        return bytes;
    }

    /**
     * Returns the first length bytes of the buffer (the buffer itself when it has that length).
     */
    public static byte[] trimToLength(byte[] data, int length) {
        // Returns the same array, not a copy, when no cut is needed; a larger length pads with
        // zeros.
        return data.length == length ? data : Arrays.copyOf(data, length);
    }

    /**
     * Drops anything received before the frame's STX and returns the frame as unsigned values.
     *
     * @throws WnspException when the data hold no STX
     */
    public static int[] stripFrame(byte[] data) throws WnspException {
        int start = 0;
        while (start < data.length && data[start] != STX) {
            start++;
        }
        if (start == data.length) {
            throw new WnspException("No frame start (STX) in " + bytesToHex(data));
        }
        int[] frame = new int[data.length - start];
        for (int i = 0; i < frame.length; i++) {
            // Masking turns signed bytes back into 0..255, for example -1 into 255. Everything
            // after the STX is kept, complete or not.
            frame[i] = data[start + i] & 0xff;
        }
        return frame;
    }

    /**
     * Adds the whole frames at the front of the data to frames, each cut by its length field, as
     * its length and LRC bytes may be ETX too; bytes before a frame's STX are skipped. Returns
     * where the unfinished rest of the data starts.
     */
    public static int splitFrames(byte[] data, List<byte[]> frames) {
        // Example with 12 bytes, one stray byte and then a frame with payload length 3: STX is
        // found at 1 and end is 1 + 3 + 6 = 10, so bytes 1 to 9 are added. The last 2 bytes are
        // too few for a header, so it returns 10. Stray bytes alone make it return data.length.
        // ETX and LRC are not checked here.
        int start = 0;
        while (true) {
            while (start < data.length && data[start] != STX) {
                start++;
            }
            // STX, type and both length bytes are needed before the frame size is known.
            if (data.length - start < 4) {
                return start;
            }
            int end = start + (((data[start + 2] & 0xff) << 8) | (data[start + 3] & 0xff)) + FRAME_OVERHEAD;
            if (end > data.length) {
                return start;
            }
            frames.add(Arrays.copyOfRange(data, start, end));
            start = end;
        }
    }

    /**
     * Message type of a frame, which is its second byte.
     */
    public static byte getMessageType(byte[] frame) {
        return frame[1];
    }

    /**
     * Text of the values from start to end, both inclusive; empty when end is before start.
     */
    public static String toAsciiString(int[] data, int start, int end) {
        // Capacity is clamped at zero because a negative capacity would throw. Each value becomes
        // the char with the same code, so 0..255 read as Latin-1.
        StringBuilder sb = new StringBuilder(Math.max(0, end - start + 1));
        for (int i = start; i <= end; i++) {
            sb.append((char) data[i]);
        }
        return sb.toString();
    }

    /**
     * Longitudinal redundancy check: XOR of the values from start (inclusive) to end (exclusive).
     */
    public static int lrc(int[] data, int start, int end) {
        int lrc = 0;
        for (int i = start; i < end; i++) {
            lrc ^= data[i];
        }
        // Example: 0x63, 0x00 and 0x01 give 0x62; the mask keeps the result in one byte.
        return lrc & 0xff;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            sb.append(String.format("%02x ", b & 0xff));
        }
        // Each byte becomes two lowercase hex digits and a space; trim removes the last space.
        return sb.toString().trim();
    }

    public static String fieldsToHex(int[] fields) {
        return bytesToHex(toBytes(fields));
    }
}
