/*
 * Holds the details of a failed activation step: the step itself, the device it worked on and the
 * string resource ids to show. The ids are taken as varargs, so a step may pass one or several.
 */
package cz.cylelin.aevi.smartpos.controller.activation.icmp;

import android.bluetooth.BluetoothDevice;

import cz.cylelin.aevi.smartpos.controller.activation.ActivationTask;

public class ActivationTaskError
{
    public final BluetoothDevice device;

    public final int[] errorIds;

    public final ActivationTask task;

    public ActivationTaskError(ActivationTask task, BluetoothDevice device, int... errorIds)
    {
        this.device = device;
        this.task = task;
        this.errorIds = errorIds;
    }

}
