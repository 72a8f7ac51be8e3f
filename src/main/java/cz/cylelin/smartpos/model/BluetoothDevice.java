/*
 * Copies the name, address and bond state of an Android Bluetooth device into a plain value
 * object. Equality and hash depend only on the address, so two snapshots of the same device
 * compare equal even when the name or pairing state differs.
 */
package cz.cylelin.smartpos.model;

public class BluetoothDevice {
    public BluetoothDevice() {
    }

    private String name;
    private String address;

    private boolean paired;

    public BluetoothDevice(android.bluetooth.BluetoothDevice device) {
        name = device.getName();
        address = device.getAddress();
        // Only BOND_BONDED counts as paired, so a device that is still bonding is stored as not
        // paired.
        paired = device.getBondState() == android.bluetooth.BluetoothDevice.BOND_BONDED;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof BluetoothDevice)) return false;

        BluetoothDevice that = (BluetoothDevice) o;

        // Two devices that both have a null address count as equal, and both hash to 31.
        if (address == null) {
            return that.address == null;
        } else {
            return address.equals(that.address);
        }
    }

    @Override
    public int hashCode() {
        return 31 + ((address == null) ? 0 : address.hashCode());
    }

    @Override
    public String toString() {
        return "BluetoothDevice{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", paired=" + paired +
                '}';
    }
}
