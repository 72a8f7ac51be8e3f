/*
 * Builds the ordered step lists that activate a terminal of the given type and that restore the
 * terminal that was active before. createTasks returns nothing for an unbonded device. Otherwise
 * it may restart the service and Bluetooth, then starts the service with host settings, activates
 * the device, waits for the terminal and runs terminal and host connection tests.
 * createRevertTasks always restarts everything for otherDevice and activates it again, and it
 * stops the service for otherDeviceType. Here the deviceType argument chooses which service is
 * started and whether an extra pause is added.
 */
package cz.cylelin.aevi.smartpos.controller.activation.mp10;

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
import cz.cylelin.aevi.smartpos.controller.activation.WaitForTerminal;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.util.BluetoothUtils;
import cz.cylelin.smartpos.ExternalDevicesEnum;

import java.util.ArrayList;
import java.util.List;

public class MP10ActivationProcess implements ActivationScenario
{

    private final BluetoothDevice device;

    /**
     * Terminal that was active before, or null; it is compared with device by address to detect
     * re-activation of the same terminal, and it is the target of the revert steps.
     */
    private final BluetoothDevice otherDevice;

    private final ActivationController$Callback callback;

    private final ActivationModel model;

    public MP10ActivationProcess(BluetoothDevice device, BluetoothDevice otherDevice, ActivationController$Callback callback, ActivationModel model)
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
        if (BluetoothUtils.isBonded(device))
        {
            // activate device
            final boolean sameDevice = otherDevice != null && otherDevice.getAddress().equals(device.getAddress());

            if (!sameDevice)
            {
                // The service stopped is the type recorded in settings as currently activated,
                // which can differ from deviceType.
                tasks.add(new StopService(SettingsHelper.getInstance().getActivatedDeviceType(), device, model, callback));
                tasks.add(new StopBluetooth(BluetoothAdapter.getDefaultAdapter(), device, model, callback));
                tasks.add(new StartBluetooth(BluetoothAdapter.getDefaultAdapter(), device, model, callback));
            }
            // StartMp10Service runs before ActivateMp10: it blocks until the terminal link event,
            // and only then is the activation request posted.
            tasks.add(new StartMp10Service(SmartPosApp.getAppContext(), SmartPosApp.getInstance().getHostSettings(), device, deviceType, model, callback));
            tasks.add(new ActivateMp10(device, model, callback));
            if (deviceType == ExternalDevicesEnum.MP200)
            {
                // Only the MP200 type gets an extra 8-second pause between activation and waiting
                // for the terminal.
                tasks.add(new Wait(8000L, device, model, callback));
            }
            // sameDevice is passed on here as well, so this step knows whether the restart steps
            // were skipped.
            tasks.add(new WaitForTerminal(device, deviceType, sameDevice, model, callback));
            tasks.add(new DoTerminalConnectionTest(device, model, callback));
            tasks.add(new DoHostConnectionTest(SmartPosApp.getAppContext(), device, model, callback));
        }
        return tasks;
    }

    @Override
    public List<ActivationTask> createRevertTasks(ExternalDevicesEnum deviceType, ExternalDevicesEnum otherDeviceType)
    {
        // The list is empty unless otherDevice is non-null and bonded; revert always does the full
        // stop and restart, with no sameDevice shortcut and no tests.
        final List<ActivationTask> tasks = new ArrayList<ActivationTask>();
        // if other device was activated earlier
        if (otherDevice != null && BluetoothUtils.isBonded(otherDevice))
        {
            // activate earlier connected device
            tasks.add(new StopService(otherDeviceType, otherDevice, model, callback));
            tasks.add(new StopBluetooth(BluetoothAdapter.getDefaultAdapter(), otherDevice, model, callback));
            tasks.add(new StartBluetooth(BluetoothAdapter.getDefaultAdapter(), otherDevice, model, callback));
            tasks.add(new StartMp10Service(SmartPosApp.getAppContext(), SmartPosApp.getInstance().getHostSettings(), otherDevice, deviceType, model, callback));
            tasks.add(new ActivateMp10(otherDevice, model, callback));
        }
        return tasks;
    }

    @Override
    public BluetoothDevice getCurrentDevice()
    {
        return otherDevice;
    }

}
