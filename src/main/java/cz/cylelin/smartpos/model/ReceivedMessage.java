package cz.cylelin.smartpos.model;

import java.util.Arrays;

/**
 * Combinator of a message with its length.
 */
public class ReceivedMessage {
    /**
     * Kept private so that length always starts out equal to bytes.length.
     */
    private ReceivedMessage(int length, byte[] bytes) {
        this.length = length;
        this.bytes = bytes;
    }

    /**
     * A null array throws NullPointerException. The array is stored as given, so later writes to
     * it show through, while length keeps its original value.
     */
    public ReceivedMessage(byte[] bytes) {
        this(bytes.length, bytes);
    }

    /**
     * Length of message
     */
    public final int length;
    /**
     * Received byte array
     */
    public final byte[] bytes;

    @Override
    public String toString() {
        return "ReceivedMessage - length=" + length + ", bytes " + Arrays.toString(bytes);
    }
}
