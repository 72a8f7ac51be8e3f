/*
 * Static Bluetooth naming helper: getDeviceName falls back to the address when the name is null or
 * empty, so an unnamed device shows as its address.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth device helpers for terminals and printers.
 */
public class TerminalBluetoothHelper {

    /**
     * The device's name, or its address when it has no name.
     */
    public static String getDeviceName(BluetoothDevice device) {
        String name = device.getName();
        return name == null || name.isEmpty() ? device.getAddress() : name;
    }
}
