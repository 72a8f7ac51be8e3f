/*
 * Result with status FAIL, carrying the response code and the optional message taken from the
 * error object. Both are fixed at construction, and the message stays null when the error object
 * has none.
 */
package cz.cylelin.aevi.smartpos.api.device;

import cz.cylelin.smartpos.model.DeviceApiResponseCode;
import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

/**
 * Represents FAILED Device API result. Contains code indicating the reason and
 * also a human-readable message.
 * If not set, the message is null.
 *
 */
public class FailedDeviceApiResult extends DeviceApiResult {
    private final DeviceApiResponseCode code;
    private final String message;

    public FailedDeviceApiResult(DeviceApiResponseCode code, String message) {
        super(DeviceApiResponseStatus.FAIL);

        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public DeviceApiResponseCode getCode() {
        return code;
    }
}
