/*
 * Request event carrying the Bluetooth device to activate; it comes back inside an
 * ActivateDeviceResponse.
 */
package cz.cylelin.smartpos.bus.event.device;

import android.bluetooth.BluetoothDevice;

/**
 * Asks the terminal service to activate (pair with or connect to) the given Bluetooth device.
 */
public class ActivateDeviceRequest {

    public final BluetoothDevice device;

    public ActivateDeviceRequest(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Uses BluetoothDevice.toString, which gives the device's hardware address.
        return "ActivateDeviceRequest{device=" + device + '}';
    }
}
