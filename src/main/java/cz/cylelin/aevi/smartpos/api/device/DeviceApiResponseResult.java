/*
 * Wraps a DeviceApiResult so callers test the outcome through isOk() and hasStatus() instead of
 * checking the subtype, while getMessage() delegates to the wrapped result.
 */
package cz.cylelin.aevi.smartpos.api.device;

import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

/**
 * Wraps the DeviceApiResult, and hides its concrete subtype, providing some
 * helper methods for evaluating the status of the result
 */
public class DeviceApiResponseResult {
    private final DeviceApiResult result;

    public DeviceApiResponseResult(DeviceApiResult result) {
        this.result = result;
    }

    public DeviceApiResult getResult() {
        return result;
    }

    public boolean isOk() {
        return result.getStatus() == DeviceApiResponseStatus.OK;
    }

    /**
     * False only for a NoDeviceApiResult, whose status is NONE.
     */
    public boolean hasStatus() {
        return result.getStatus() != DeviceApiResponseStatus.NONE;
    }

    public String getMessage() {
        return result.getMessage();
    }
}
