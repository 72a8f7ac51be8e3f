/*
 * Implemented once per terminal family and handed to ActivationProcess. The process calls
 * createTasks for an activation and createRevertTasks for the way back, and names its result after
 * getTargetDevice.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;

import cz.cylelin.smartpos.ExternalDevicesEnum;

import java.util.List;

/**
 * The steps that activate a terminal of one kind, and those that go back to the device used before.
 */
public interface ActivationScenario {

    BluetoothDevice getTargetDevice();

    List<ActivationTask> createTasks(ExternalDevicesEnum deviceType);

    List<ActivationTask> createRevertTasks(ExternalDevicesEnum deviceType, ExternalDevicesEnum otherDeviceType);

    /**
     * The device activated before, null when there was none.
     */
    BluetoothDevice getCurrentDevice();
}
