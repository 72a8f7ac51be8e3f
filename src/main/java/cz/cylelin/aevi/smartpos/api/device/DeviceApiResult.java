/*
 * Base of the result types. Each subclass fixes its status in its constructor and supplies its own
 * message, and the status never changes afterwards.
 */
package cz.cylelin.aevi.smartpos.api.device;

import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

/**
 * Base class for polymorficaly represented results of the Device API
 */
public abstract class DeviceApiResult {
    private final DeviceApiResponseStatus status;

    protected DeviceApiResult(DeviceApiResponseStatus status) {
        this.status = status;
    }

    public DeviceApiResponseStatus getStatus() {
        return status;
    }

    public abstract String getMessage();
}
