/*
 * Checked application exception, built from a message alone or from a message with its underlying
 * cause.
 */
package cz.cylelin.smartpos.exception;

/**
 * Exception thrown when something goes wrong with the application.
 */
public class WnspException extends Exception {

    public WnspException(String message) {
        super(message);
    }

    public WnspException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
