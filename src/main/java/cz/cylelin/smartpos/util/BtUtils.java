package cz.cylelin.smartpos.util;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth utilities
 *
 */
public class BtUtils {

    /**
     * Obtain the name of the Bluetooth adapter
     * @return the adapter name or empty string if not available
     */
    public static String getAdapterName() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String name = "";
        // A disabled adapter is treated the same as a missing one, so callers get an empty string
        // rather than a name in both cases.
        if (adapter != null && adapter.isEnabled()) {
            name = adapter.getName();
        }
        return name;
    }
}
