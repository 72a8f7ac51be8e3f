/*
 * Callback that receives a DeviceApiResponseResult from whoever produces it.
 */
package cz.cylelin.aevi.smartpos.api.device;

/**
 * Defines the method to receive the {@see DeviceApiResponseResult} object
 */
public interface DeviceApiResultListener {
    public void onResult(DeviceApiResponseResult result);
}
