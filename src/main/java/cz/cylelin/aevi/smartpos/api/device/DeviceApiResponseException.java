/*
 * Checked exception for any failure while reading a device response, optionally carrying the
 * underlying exception as its cause.
 */
package cz.cylelin.aevi.smartpos.api.device;

/**
 * Exceptions thrown when a Device API response cannot be processed
 */
public class DeviceApiResponseException extends Exception {
    public DeviceApiResponseException(String message) {
        super(message);
    }

    public DeviceApiResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
