/*
 * Builds the ordered step lists for activating an iCMP terminal over Bluetooth and for restoring
 * the terminal that was active before. createTasks yields nothing unless the target device is
 * bonded. Otherwise it stops the iCMP service, turns Bluetooth off and on, connects and starts the
 * service for the device, and then tests the terminal and host links. createRevertTasks repeats
 * the same restart and connect sequence for otherDevice but adds no connection tests. Both methods
 * ignore their device type arguments and always use the ICMP type, and every step shares the same
 * model and callback.
 */
package cz.cylelin.aevi.smartpos.controller.activation.icmp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationScenario;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationTask;
import cz.cylelin.aevi.smartpos.controller.activation.DoHostConnectionTest;
import cz.cylelin.aevi.smartpos.controller.activation.DoTerminalConnectionTest;
import cz.cylelin.aevi.smartpos.controller.activation.StartBluetooth;
import cz.cylelin.aevi.smartpos.controller.activation.StopBluetooth;
import cz.cylelin.aevi.smartpos.controller.activation.StopService;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.util.BluetoothUtils;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IcmpActivationProcess implements ActivationScenario
{
    private static final String logTag = LogUtils.getTag(IcmpActivationProcess.class);

    private final BluetoothDevice device;

    /**
     * Terminal that was active before, or null; getCurrentDevice returns it, and when it is null
     * createRevertTasks returns an empty list.
     */
    private final BluetoothDevice otherDevice;

    private final ActivationModel model;

    private final ActivationController$Callback callback;

    public IcmpActivationProcess(BluetoothDevice device, BluetoothDevice otherDevice, ActivationController$Callback callback, final ActivationModel model)
    {
        this.device = device;
        this.otherDevice = otherDevice;
        this.callback = callback;
        this.model = model;
    }

    @Override
    public BluetoothDevice getTargetDevice()
    {
        return device;
    }

    @Override
    public List<ActivationTask> createTasks(ExternalDevicesEnum deviceType)
    {
        final List<ActivationTask> tasks = new ArrayList<ActivationTask>();
        // An unbonded target gives an empty list, so no step runs at all.
        if (BluetoothUtils.isBonded(device))
        {
            // activate iCMP device
            final boolean sameDevice = otherDevice != null && device.getAddress().equals(otherDevice.getAddress());

            // Order matters: the service is stopped and Bluetooth is cycled before the device is
            // connected. StartIcmpService passes only the type and no address, so the
            // ActivateIcmpDevice step just before it is the one that names the device.
            tasks.add(new StopService(ExternalDevicesEnum.ICMP, device, model, callback));
            tasks.add(new StopBluetooth(BluetoothAdapter.getDefaultAdapter(), device, model, callback));
            tasks.add(new StartBluetooth(BluetoothAdapter.getDefaultAdapter(), device, model, callback));
            tasks.add(new ActivateIcmpDevice(SmartPosApp.getAppContext(), device, model, callback));
            tasks.add(new StartIcmpService(SmartPosApp.getAppContext(), device, model, callback));
            tasks.add(new DoTerminalConnectionTest(device, model, callback));
            tasks.add(new DoHostConnectionTest(SmartPosApp.getAppContext(), device, model, callback));
        }
        return tasks;
    }


    @Override
    public List<ActivationTask> createRevertTasks(ExternalDevicesEnum deviceType, ExternalDevicesEnum otherDeviceType)
    {

        // The list is empty unless otherDevice is non-null and bonded. The revert sequence mirrors
        // createTasks up to starting the service, targets otherDevice instead of device, and runs
        // no tests.
        final List<ActivationTask> tasks = new ArrayList<ActivationTask>();
        // if other device was activated earlier
        if (otherDevice != null && BluetoothUtils.isBonded(otherDevice))
        {
            // activate earlier connected device
            tasks.add(new StopService(ExternalDevicesEnum.ICMP, otherDevice, model, callback));
            tasks.add(new StopBluetooth(BluetoothAdapter.getDefaultAdapter(), otherDevice, model, callback));
            tasks.add(new StartBluetooth(BluetoothAdapter.getDefaultAdapter(), otherDevice, model, callback));
            tasks.add(new ActivateIcmpDevice(SmartPosApp.getAppContext(), otherDevice, model, callback));
            tasks.add(new StartIcmpService(SmartPosApp.getAppContext(), otherDevice, model, callback));
        }
        return tasks;
    }

    @Override
    public BluetoothDevice getCurrentDevice()
    {
        return otherDevice;
    }

}
