/*
 * Looks up Bluetooth devices already bonded with the phone, either one by MAC address so an
 * activation request can be posted on the application bus, or all of them whose name marks them as
 * MP10 terminals. activate turns lookup failures into a false result with a log entry. Posting the
 * ActivateDeviceRequest is the only action taken here; what follows is up to the bus subscribers.
 */
package cz.cylelin.smartpos.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to activate bonded MP10 devices by their MAC addresses.
 */
public class MP10Device {

    private static final String TAG = MP10Device.class.getSimpleName();

    private static MP10Device instance;

    public static MP10Device getInstance(){
        if(instance == null){
            instance = new MP10Device();
        }
        return  instance;
    }

    /**
     * Finds bonded Bluetooth devices and return the device with MAC address
     * @param macAddress the device MAC address
     * @return the {@link BluetoothDevice} object by the MAC address or throws {@link IllegalArgumentException}
     * if device with this address is not paired or {@link IllegalStateException} if Bluetooth adapter
     * does not exist or bonded devices could not be obtained.
     */
    private BluetoothDevice findBondedDevice(String macAddress){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new IllegalStateException("Bluetooth is not supported on this hardware platform");
        }
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if(devices==null){
            throw new IllegalStateException("Bonded Bluetooth devices could not be obtained");
        }
        // Uppercasing only affects the error message, since the comparison ignores case anyway; a
        // null address throws NullPointerException here, which activate does not catch.
        macAddress = macAddress.toUpperCase();
        for (BluetoothDevice device: devices){
            if(device.getAddress().equalsIgnoreCase(macAddress)){
                return device;
            }
        }
        throw new IllegalArgumentException("Cannot found bounded device with MAC address: "+macAddress);
    }


    public boolean activate(String macAddress) {

        try {
            BluetoothDevice device = findBondedDevice(macAddress);
            // Returns true once the request is posted, before any activation has taken place.
            SmartPosBus.getBus().post(new ActivateDeviceRequest(device));
            return true;
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG,"Could not find bonded device with MAC address "+macAddress,e);
        } catch (IllegalStateException e){
            LogUtils.error(TAG,"Could not find device with MAC address "+macAddress,e);
        }
        return false;
    }

    /**
     * Returns an empty set, never null, when there is no adapter or the bonded list is
     * unavailable.
     */
    public Set<cz.cylelin.smartpos.model.BluetoothDevice> getBondedMp10Devices(){
        Set<cz.cylelin.smartpos.model.BluetoothDevice> mp10Devices = new HashSet<>();
        if(BluetoothAdapter.getDefaultAdapter()==null || BluetoothAdapter.getDefaultAdapter().getBondedDevices()==null){
            return mp10Devices;
        }
        for(BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()){
            // Only devices whose name starts with the EFT4-MP10- prefix are kept, e.g.
            // EFT4-MP10-123 passes while an unnamed device is skipped.
            if(device.getName()!=null && !device.getName().isEmpty() && device.getName().startsWith("EFT4-MP10-")){
                mp10Devices.add(new cz.cylelin.smartpos.model.BluetoothDevice(device));
            }
        }
        return mp10Devices;
    }
}
