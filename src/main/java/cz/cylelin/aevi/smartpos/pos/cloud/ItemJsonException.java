/*
 * Checked exception for failures in converting items to or from JSON, built from a message alone
 * or with its cause.
 */
package cz.cylelin.aevi.smartpos.pos.cloud;

public class ItemJsonException extends Exception {
    public ItemJsonException(String message) {
        super(message);
    }

    public ItemJsonException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
