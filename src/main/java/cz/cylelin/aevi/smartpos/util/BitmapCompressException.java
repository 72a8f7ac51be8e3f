/*
 * As an IOException subtype it is checked, and handlers of I/O failures catch it; it carries only
 * a message.
 */
package cz.cylelin.aevi.smartpos.util;

import java.io.IOException;

/**
 * Raised when a bitmap cannot be decoded or compressed.
 */
public class BitmapCompressException extends IOException {

    public BitmapCompressException(String message) {
        super(message);
    }
}
