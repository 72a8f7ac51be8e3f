package cz.cylelin.smartpos.listener;

import cz.cylelin.smartpos.model.DeviceApiResponseCode;
import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

/**
 * Listens to the result of a device block check request.
 */
public interface BlockCheckListener {
    /**
     * Called with the result of the check.
     * @param status result status of the request
     * @param code response code of the request
     */
    void onResult(DeviceApiResponseStatus status, DeviceApiResponseCode code);

    /**
     * Called when the check has finished.
     */
    void onCheckFinished();
}
