/*
 * Plain bus event posted by ActivationProcess when its task list is used up. transaction is null
 * if no task gave one, and hostConnectionOk is false when the optional host test failed.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;

/**
 * Bus event: every required step succeeded. The transaction is the last one a connection test gave.
 */
public class ActivationSuccessResult {

    public final BluetoothDevice device;

    public final Transaction transaction;

    public final boolean hostConnectionOk;

    public ActivationSuccessResult(BluetoothDevice device, Transaction transaction, boolean hostConnectionOk) {
        this.device = device;
        this.transaction = transaction;
        this.hostConnectionOk = hostConnectionOk;
    }
}
