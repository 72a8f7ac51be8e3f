/*
 * Finds a Bluetooth device already bonded with the phone by its MAC address and posts an
 * ActivateDeviceRequest for it on the application bus. The lookup and activation follow the same
 * steps as MP10Device, but there is no listing of devices by name. activate reports failures as
 * false with a log entry rather than throwing.
 */
package cz.cylelin.smartpos.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Set;

/**
 * Helper class to activate bonded MP200 devices by their MAC addresses.
 */
public class MP200Device {

    private static final String TAG = MP200Device.class.getSimpleName();

    private static MP200Device instance;

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static MP200Device getInstance(){
        if(instance == null){
            instance = new MP200Device();
        }
        return instance;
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
        // Uppercasing only changes the error message, because the match below ignores case; a null
        // address throws NullPointerException, which activate does not catch.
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
            // true only means the request was posted; the activation itself happens after return,
            // wherever the bus delivers it.
            SmartPosBus.getBus().post(new ActivateDeviceRequest(device));
            return true;
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG,"Could not find bonded device with MAC address "+macAddress,e);
        } catch (IllegalStateException e){
            LogUtils.error(TAG,"Could not find device with MAC address "+macAddress,e);
        }
        return false;
    }
}
