/*
 * Stand-in code (not the vendor's): the WNSP frame layout as the payment terminal and the payment
 * host stand-ins speak it. A frame is STX, type, payload length (2 bytes, big endian), payload,
 * LRC (XOR of type, length and payload), ETX. A payload is a list of fields, each started by ESC
 * and its one-letter code; a field's sub-fields are each started by FS and their one-letter code.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WnspFrames {

    static final int STX = 0x02;
    static final int ETX = 0x03;
    static final int ACK = 0x06;
    static final int NAK = 0x15;
    static final int ESC = 27;
    static final int FS = 28;

    private WnspFrames() {
    }

    /**
     * One received frame; valid is false when its LRC or ETX is wrong.
     */
    static final class Frame {
        final int type;
        final byte[] payload;
        final boolean valid;

        Frame(int type, byte[] payload, boolean valid) {
            this.type = type;
            this.payload = payload;
            this.valid = valid;
        }

        /**
         * Fields by code; a field's value is its text up to its first sub-field.
         */
        Map<String, String> fields() {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String field : text().split(String.valueOf((char) ESC))) {
                if (!field.isEmpty()) {
                    String value = field.substring(1);
                    int fs = value.indexOf(FS);
                    fields.put(field.substring(0, 1), fs < 0 ? value : value.substring(0, fs));
                }
            }
            return fields;
        }

        /**
         * Sub-fields (by code) of the first field with the given code and value prefix.
         */
        Map<String, String> subFields(String code) {
            Map<String, String> subFields = new LinkedHashMap<>();
            for (String field : text().split(String.valueOf((char) ESC))) {
                if (field.startsWith(code)) {
                    String[] parts = field.split(String.valueOf((char) FS));
                    for (int i = 1; i < parts.length; i++) {
                        if (!parts[i].isEmpty()) {
                            subFields.put(parts[i].substring(0, 1), parts[i].substring(1));
                        }
                    }
                    break;
                }
            }
            return subFields;
        }

        String text() {
            return new String(payload, StandardCharsets.ISO_8859_1);
        }
    }

    public static byte[] frame(int type, String payload) {
        byte[] data = payload.getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = new byte[data.length + 6];
        frame[0] = STX;
        frame[1] = (byte) type;
        frame[2] = (byte) (data.length >> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        int lrc = 0;
        for (int i = 1; i < data.length + 4; i++) {
            lrc ^= frame[i] & 0xff;
        }
        frame[data.length + 4] = (byte) lrc;
        frame[data.length + 5] = ETX;
        return frame;
    }

    /**
     * A field: ESC, code, value, then each sub-field as FS, code, value (codes and values alternate).
     */
    static String field(String code, String value, String... subFields) {
        StringBuilder sb = new StringBuilder().append((char) ESC).append(code).append(value);
        for (int i = 0; i + 1 < subFields.length; i += 2) {
            sb.append((char) FS).append(subFields[i]).append(subFields[i + 1]);
        }
        return sb.toString();
    }

    /**
     * Reads the next frame, skipping bytes before its STX.
     *
     * @return the frame, or null at the end of the stream
     */
    static Frame read(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != STX);
        int type = in.read();
        int length = (in.read() << 8) | in.read();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            int v = in.read();
            if (v < 0) {
                return null;
            }
            payload.write(v);
        }
        int lrc = in.read();
        int etx = in.read();
        if (type < 0 || lrc < 0 || etx < 0) {
            return null;
        }
        int expected = type ^ (length >> 8) ^ (length & 0xff);
        for (byte p : payload.toByteArray()) {
            expected ^= p & 0xff;
        }
        return new Frame(type, payload.toByteArray(), etx == ETX && lrc == expected);
    }

    static void write(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }
}
