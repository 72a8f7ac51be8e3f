/*
 * Result with status OK, whose message is always an empty string and never null.
 */
package cz.cylelin.aevi.smartpos.api.device;

import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

/**
 * Represents OK device API result
 */
public class OkDeviceApiResult extends DeviceApiResult {
    public OkDeviceApiResult() {
        super(DeviceApiResponseStatus.OK);
    }

    @Override
    public String getMessage() {
        return "";
    }
}
