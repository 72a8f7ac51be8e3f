/*
 * Reads a BluetoothDevice's bond state; a device still in BOND_BONDING counts as not bonded.
 */
package cz.cylelin.aevi.smartpos.util;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth device helpers.
 */
public class BluetoothUtils {

    /**
     * True when the device is paired with this one.
     */
    public static boolean isBonded(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}
