package cz.cylelin.smartpos;

import cz.cylelin.smartpos.helper.MP10Device;
import cz.cylelin.smartpos.model.BluetoothDevice;

/**
 * This enum defines interface for various External devices. The object holds user friendly description
 * of the device and then device specific MAC address prefixes.
 *
 * <p>Use {@link ExternalDevicesEnum#fromAddressOrName(String)} to retrieve the matching device enum
 * based on one of it's MAC address. {@link ExternalDevicesEnum#toString()} used to
 * return user friendly device name.</p>
 *
 * @see SmartPosManager#stopDevice(android.content.Context, ExternalDevicesEnum)
 * @see SmartPosManager#startDevice(android.content.Context, ExternalDevicesEnum)
 */
public enum ExternalDevicesEnum {

    /**
     * Only ICMP has address prefixes and can reach the host directly. MP10 and MP200 need PMG host
     * settings.
     */
    ICMP(0, "Ingenico iCMP", true, "00:03:81", "54:7F:54", "00:7F:54", "F8:43:60"),
    MP10(1, "Castles MP10", false),
    MP200(2, "Castles MP200", false);

    private final int id;
    private final String displayName;
    private final boolean directHostCapable;
    private final String[] addressPrefixes;

    ExternalDevicesEnum(final int id, final String displayName, boolean directHostCapable, final String... addressPrefixes) {
        this.id = id;
        this.displayName = displayName;
        this.directHostCapable = directHostCapable;
        this.addressPrefixes = addressPrefixes;
    }

    /**
     * Try to find correct matching {@link ExternalDevicesEnum} based on the passed address or name string.
     * The value is matched against the address prefixes of the supported devices and then against
     * the bonded MP10 devices.
     *
     * @param value                 MAC address or name of the device to find in the supported list.
     * @return                      Either a valid ExternalDevicesEnum if the value has been found in the enumerator list
     *                              or the default device, which is currently {@link ExternalDevicesEnum#MP200}.
     */
    public static ExternalDevicesEnum fromAddressOrName(final String value) {
        // A null value throws NullPointerException here. Prefixes are compared upper-cased, so a
        // lower-case MAC such as "f8:43:60:..." still matches ICMP.
        final String upperValue = value.toUpperCase();
        for (ExternalDevicesEnum device : values()) {
            for (String address : device.addressPrefixes) {
                if (upperValue.startsWith(address.toUpperCase())) {
                    return device;
                }
            }
        }

        // Check the bonded MP10 devices for a matching address.
        for (BluetoothDevice bluetoothDevice : MP10Device.getInstance().getBondedMp10Devices()) {
            if (upperValue.equalsIgnoreCase(bluetoothDevice.getAddress())) {
                return MP10;
            }
        }

        // Use the MP200 device as default
        return MP200;
    }

    /**
     * Return if the device is capable to directly connect to the host or not.
     *
     * @return                      True if device is capable of directly sending the messages to the host. False if the device
     *                              must have the {@link cz.cylelin.smartpos.model.PmgHostSettings} configuration to send messages to host from app.
     */
    public boolean isDirectHostCapable() {
        return directHostCapable;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
