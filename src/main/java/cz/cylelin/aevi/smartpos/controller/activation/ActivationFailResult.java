/*
 * Plain bus event posted by ActivationProcess when a required task fails, holding the task's
 * message resource ids and the device the task reported.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;

/**
 * Bus event: a required step failed; the message resource ids tell why.
 */
public class ActivationFailResult {

    public final int[] messageIds;

    public final BluetoothDevice device;

    public ActivationFailResult(int[] messageIds, BluetoothDevice device) {
        this.messageIds = messageIds;
        this.device = device;
    }
}
