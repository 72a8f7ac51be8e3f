package cz.cylelin.smartpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import cz.cylelin.smartpos.helper.IcmpDevice;
import cz.cylelin.smartpos.helper.MP10Device;
import cz.cylelin.smartpos.helper.MP200Device;
import cz.cylelin.smartpos.model.PmgHostSettings;
import cz.cylelin.smartpos.service.McmTransactionService;
import cz.cylelin.smartpos.service.TerminalTransactionService;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Service creator and manager.
 */
public class SmartPosManager {
    private static final String TAG = SmartPosManager.class.getSimpleName();

    private static SmartPosManager instance;
    private TerminalTransactionService terminalService;

    /**
     * Lazy singleton without synchronisation, so concurrent first calls could create two
     * instances.
     */
    public static SmartPosManager getInstance() {
        if (instance == null) {
            instance = new SmartPosManager();
        }

        return instance;
    }

    public boolean startMcmService(Context context) {
        // startService returns null when the service cannot be found, and that counts as not
        // started.
        boolean started = context.startService(new Intent(context, McmTransactionService.class)) != null;
        LogUtils.debug(TAG, "Starting MasterCardMobile service. Starting was " + (started ? "successful" : "not successful"));
        return started;
    }

    /**
     * Start the device in a generic way, without host settings.
     *
     * @param context           Valid context where the code should execute, must not be null.
     * @param externalDevice    Starts the device based on the correct enumerator
     * @return              <code>true</code>
     */
    public boolean startDevice (Context context, ExternalDevicesEnum externalDevice) {
        // Passes null settings, so only direct-host devices such as ICMP can be started this way.
        // Others throw.
        return startDeviceWithHost(context, externalDevice, (PmgHostSettings) null);
    }

    /**
     * Start specific device based on the PMG host settings definition. For devices that can connect directly to the host
     * (such as {@link ExternalDevicesEnum#ICMP}) no host settings are needed. For all other devices, it must be defined
     * as the non-null value in the parameter.
     *
     * @param context           Valid context where the code should execute, must not be null.
     * @param externalDevice    Starts the device based on the correct enumerator.
     * @param pmgHostSettings   Valid gateway connection information to start the device, may be null for devices
     *                          that can connect directly to the host. For all other devices, it must be defined as non-null,
     *                          otherwise the method will fail.
     * @return                  <code>true</code>
     */
    public boolean startDeviceWithHost (Context context, ExternalDevicesEnum externalDevice, PmgHostSettings pmgHostSettings) {

        // The active device is read before any stop, because the service may be discarded below.
        ExternalDevicesEnum activeDevice = terminalService == null ? null : terminalService.getExternalDevice();
        LogUtils.debug(TAG, "Starting external device service for " + externalDevice + " device with pmgHostSettings: " + pmgHostSettings);

        // Switching devices tears down the whole service. Starting the same device again reuses
        // it.
        if (terminalService != null && activeDevice != externalDevice) {
            // Stop the device that was already started
            stopDevice(context, externalDevice);
        }

        // The application context keeps the service from holding on to an activity.
        if (terminalService == null) {
            terminalService = new TerminalTransactionService(context.getApplicationContext());
        }

        // A null device creates the service but starts nothing, and the method still returns true.
        if (externalDevice != null) {
            // Check if the device connects directly or has host settings, otherwise throw.
            if (externalDevice.isDirectHostCapable() || pmgHostSettings != null) {
                terminalService.setExternalDevice(externalDevice, pmgHostSettings);
            } else {
                // The service was already created at this point, so after this exception it stays
                // assigned but not started.
                throw new IllegalArgumentException("ExternalDevicesEnum cannot connect directly to host and supplied HostSender is null");
            }
        }

        return true;
    }

    /**
     * Connect given Bluetooth device with the app.
     *
     * @param context           Valid application context to open connection with, must not be null.
     * @param externalDevice                    Device to connect via BlueTooth, must not be null.
     * @param bluetoothAddress  Device address to connect; it is upper-cased and must then be a valid Bluetooth address,
     *                          otherwise nothing is connected.
     * @return                  <code>true</code> if connecting was successful, <code>false</code> otherwise. Value <code>true</code>
     *                          does not assume successful connect to host only to device.
     */
    public boolean connectDevice(Context context, ExternalDevicesEnum externalDevice, String bluetoothAddress) {
        boolean connected = false;

        if (bluetoothAddress != null) {
            // Upper-casing is needed because checkBluetoothAddress accepts only upper-case hex,
            // for example "00:03:81:AA:BB:CC".
            bluetoothAddress = bluetoothAddress.toUpperCase();

            if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
                // A null externalDevice throws NullPointerException in this switch.
                switch (externalDevice) {
                    case ICMP:
                        connected = IcmpDevice.getInstance().activateCompanion(context, bluetoothAddress);
                        break;

                    case MP10:
                        connected = MP10Device.getInstance().activate(bluetoothAddress);
                        break;

                    case MP200:
                        connected = MP200Device.getInstance().activate(bluetoothAddress);
                        break;
                }
            }
        }

        return connected;
    }

    public boolean stopMcmService(Context context) {
        boolean stopped = context.stopService(new Intent(context, McmTransactionService.class));
        LogUtils.debug(TAG, "Stopping MasterCardMobile service. Stopping was " + (stopped ? "successful" : "not successful"));
        return stopped;
    }

    /**
     * The externalDevice argument is ignored, and whatever service is running gets stopped.
     * Returns false when nothing was running.
     */
    public boolean stopDevice (Context context, ExternalDevicesEnum externalDevice) {
        boolean stopped = false;

        if (terminalService != null) {
            LogUtils.debug(TAG, "Stopping external device service " + terminalService);
            terminalService.onDestroy();
            // Dropping the reference makes the next start create a fresh service.
            terminalService = null;
            stopped = true;
        }

        return stopped;
    }
}
