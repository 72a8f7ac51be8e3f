/*
 * Turns the Bluetooth adapter off and blocks the background worker until the system reports
 * STATE_OFF, mirroring the start task. The constructor registers a receiver for adapter state
 * broadcasts. Inside the shared lock, the receiver stores each reported state and notifies the
 * waiter on STATE_OFF. disableBluetooth then leaves finished true only when disable() accepted the
 * request and the adapter reached STATE_OFF. close() unregisters the receiver and must be called
 * once per constructed task.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Stop the bluetooth adapter
 */
public class StopBluetooth extends AsyncTaskActivationTask {

    private static final String logTag = LogUtils.getTag(StopBluetooth.class);

    /**
     * Monitor on which disableBluetooth waits and which the receiver notifies.
     */
    final Object lock = new Object();

    private final BluetoothAdapter bluetoothAdapter;

    private final BluetoothBroadcastReceiver receiver;

    private class BluetoothBroadcastReceiver extends BroadcastReceiver {

        final StopBluetooth bluetoothTask;

        /**
         * Starts as STATE_ON so the wait loop blocks until an off broadcast arrives; volatile
         * because it is written on the broadcast thread and read by the worker.
         */
        volatile int state = BluetoothAdapter.STATE_ON;

        BluetoothBroadcastReceiver(StopBluetooth bluetooth) {
            bluetoothTask = bluetooth;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            //task turns BT off, checking only state_off
            synchronized (bluetoothTask.lock) {
                // A missing extra is read as STATE_ON, so it never releases the waiter; only
                // STATE_OFF does.
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
                if (state == BluetoothAdapter.STATE_OFF) {
                    bluetoothTask.lock.notify();
                }
            }
        }
    }

    public StopBluetooth(BluetoothAdapter bluetoothAdapter, BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
        super(device, model, callback);
        this.bluetoothAdapter = bluetoothAdapter;
        // Registered before the task runs, so the STATE_OFF broadcast that follows disable() is
        // not lost.
        receiver = new BluetoothBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        SmartPosApp.getAppContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public ActivationTaskError createError() {
        return new ActivationTaskError(this, device, R.string.external_device_cannot_restart_bluetooth);
    }

    protected Void disableBluetooth(Void... params) {
        // An adapter that is already off is only logged and finished is left unset.
        if (!bluetoothAdapter.isEnabled()) {
            LogUtils.debug(logTag, "Bluetooth was not enabled when it should be stopped!");
        } else {
            model.getDialog().messageId = R.string.external_device_restart_bt;
            publishProgress();
            // disable() only reports whether the request was accepted; false skips waiting.
            finished = bluetoothAdapter.disable();
            if (finished) {
                LogUtils.debug(logTag, "Waiting for BT shut down");
                synchronized (lock) {
                    // Loops until the recorded state is STATE_OFF, re-checking after each wakeup
                    // and ignoring interruptions.
                    while (receiver.state != BluetoothAdapter.STATE_OFF) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                LogUtils.debug(logTag, "BT is turned off");
                // One-second pause after the off state is reported, before success is set.
                SystemClock.sleep(1000);
                finished = true;
            } else {
                LogUtils.debug(logTag, "bluetoothAdapter#disable() returned false. OS problem maybe.");
            }
        }
        return null;
    }

    @Override
    public void close() {
        // Counterpart of the registerReceiver call in the constructor.
        SmartPosApp.getAppContext().unregisterReceiver(receiver);
    }

    @Override
    public String getDescription() {
        return "This task is part of restarting bluetooth adapter. This task stops the adapter.";
    }

    @Override
    protected Void doInBackground(Void... params) {
        return disableBluetooth(params);
    }

    @Override
    public String getErrorHint() {
        return "The BT adapter could not be stopped. It can be caused be an OS error.";
    }
}
