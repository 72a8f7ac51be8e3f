/*
 * Static factory that maps a terminal type to a scenario. MP10 and MP200 get
 * MP10ActivationProcess, and every other value, null included, gets IcmpActivationProcess. Both
 * public methods pass their arguments on unchanged, so an activation scenario and a revert
 * scenario differ only in the type the caller passes. ActivationProcess takes one of each.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.IcmpActivationProcess;
import cz.cylelin.aevi.smartpos.controller.activation.mp10.MP10ActivationProcess;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.smartpos.ExternalDevicesEnum;

/**
 * Picks the scenario by terminal type: MP10 and MP200 share one, iCMP (and no type) has its own.
 */
public class ActivationProcessFactory {

    private static ActivationScenario createScenario(ExternalDevicesEnum type, BluetoothDevice newDevice, BluetoothDevice oldDevice,
            ActivationController$Callback callback, ActivationModel model) {
        // The == comparison is enough for enum constants and lets a null type through without an
        // exception.
        if (type == ExternalDevicesEnum.MP10 || type == ExternalDevicesEnum.MP200) {
            return new MP10ActivationProcess(newDevice, oldDevice, callback, model);
        }
        return new IcmpActivationProcess(newDevice, oldDevice, callback, model);
    }

    public static ActivationScenario createActivationScenario(ExternalDevicesEnum type, BluetoothDevice newDevice,
            BluetoothDevice oldDevice, ActivationController$Callback callback, ActivationModel model) {
        return createScenario(type, newDevice, oldDevice, callback, model);
    }

    /**
     * The type is the one of the device activated before; its revert tasks bring that device back.
     */
    public static ActivationScenario createRevertScenario(ExternalDevicesEnum type, BluetoothDevice newDevice,
            BluetoothDevice oldDevice, ActivationController$Callback callback, ActivationModel model) {
        return createScenario(type, newDevice, oldDevice, callback, model);
    }
}
