/*
 * Response event that pairs the original request with its outcome, so a subscriber can tell which
 * device the answer is for without keeping state of its own.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Answer to an {@link ActivateDeviceRequest}; success tells whether the activation was started.
 */
public class ActivateDeviceResponse {

    public final ActivateDeviceRequest request;

    public final boolean success;

    public ActivateDeviceResponse(ActivateDeviceRequest request, boolean success) {
        this.request = request;
        this.success = success;
    }

    @Override
    public String toString() {
        return "ActivateDeviceResponse{request=" + request + ", success=" + success + '}';
    }
}
