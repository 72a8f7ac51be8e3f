/*
 * Checked exception raised by the request builder, either for a missing value or wrapping a JSON
 * failure as its cause.
 */
package cz.cylelin.aevi.smartpos.api.device;

/**
 * Exceptions thrown by DeviceApiRequestBuilder.build() method
 */
public class DeviceApiRequestException extends Exception {
    public DeviceApiRequestException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceApiRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
