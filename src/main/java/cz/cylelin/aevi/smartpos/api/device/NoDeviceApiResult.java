/*
 * Result with status NONE, which makes DeviceApiResponseResult.hasStatus() return false; its
 * message is whatever text the creator passes in.
 */
package cz.cylelin.aevi.smartpos.api.device;

import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

/**
 * Represents a non-conclusive Device API response.
 *
 */
public class NoDeviceApiResult extends DeviceApiResult {
    private final String message;

    public NoDeviceApiResult(String message) {
        super(DeviceApiResponseStatus.NONE);

        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
