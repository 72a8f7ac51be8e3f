/*
 * Maps each WNSP field id to its wire byte in both directions: the constructor stores the char
 * widened to int, and fromCode finds the constant by a linear scan. An unknown byte raises
 * WnspException rather than returning null, so a parser stops on the first field it cannot name.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

/**
 * WNSP field ids (FIDs). The code is the byte that starts the field on the wire; each name is
 * that character, except PLUS ('+').
 */
public enum FidEnums {
    /**
     * Amount in minor units.
     */
    A('A'),
    /**
     * Card type.
     */
    C('C'),
    /**
     * Last transaction response (content in sub-FIDs).
     */
    F('F'),
    /**
     * Currency, ISO 4217 alphabetic code.
     */
    J('J'),
    /**
     * Transaction id given by the terminal; in a reversal the id of the transaction to reverse.
     */
    N('N'),
    PLUS('+'),
    /**
     * Response code.
     */
    R('R'),
    /**
     * Variable symbol.
     */
    S('S'),
    /**
     * Terminal id.
     */
    T('T'),
    /**
     * Transaction type.
     */
    X('X'),
    /**
     * Transaction elements.
     */
    Z('Z'),
    /**
     * Transaction date.
     */
    d('d'),
    /**
     * External fid (terminal events).
     */
    e('e'),
    /**
     * Message type; in a transaction response the outcome.
     */
    k('k'),
    /**
     * Id of the calling device.
     */
    n('n'),
    /**
     * Numeric value the app sends with sales (always 305006).
     */
    w('w');

    /**
     * Public as well as returned by getCode; both give the same widened char, so 'A' is 65.
     */
    public final int code;

    FidEnums(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static FidEnums fromCode(int code) throws WnspException {
        // Linear search over the sixteen constants; values() builds a new array on each call.
        for (FidEnums fid : values()) {
            if (fid.code == code) {
                return fid;
            }
        }
        // The message shows the code as hex: 'D' (68) gives "Unknown fid 0x44". Case matters,
        // since 'd' is known and 'D' is not. A negative int, such as a signed byte passed
        // unmasked, prints as ffffffxx.
        throw new WnspException("Unknown fid 0x" + Integer.toHexString(code));
    }
}
