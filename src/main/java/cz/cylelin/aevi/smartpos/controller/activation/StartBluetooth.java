/*
 * Turns the Bluetooth adapter on and blocks the background worker until the system reports
 * STATE_ON. The constructor registers a receiver for adapter state broadcasts. The receiver stores
 * each reported state in a volatile field and notifies the shared lock on STATE_ON, which wakes
 * enableBluetooth waiting on that lock. The result is left in finished: it is true only when
 * enable() accepted the request and the adapter then reached STATE_ON. close() unregisters the
 * receiver, so it has to be called once for every constructed task.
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
 * Start the bluetooth adapter
 */
public class StartBluetooth extends AsyncTaskActivationTask {

    private static final String logTag = LogUtils.getTag(StartBluetooth.class);

    /**
     * Monitor shared by the receiver, which notifies it, and enableBluetooth, which waits on it.
     */
    final Object lock = new Object();

    private final BluetoothAdapter bluetoothAdapter;

    private final BluetoothBroadcastReceiver receiver;

    private class BluetoothBroadcastReceiver extends BroadcastReceiver {

        final StartBluetooth bluetoothTask;

        /**
         * Starts as STATE_OFF so the wait loop blocks until a broadcast says otherwise; volatile
         * because onReceive writes it while the worker thread reads it.
         */
        volatile int state = BluetoothAdapter.STATE_OFF;

        BluetoothBroadcastReceiver(StartBluetooth bluetooth) {
            bluetoothTask = bluetooth;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            //task turns BT on, checking only state_on
            state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            // Intermediate states such as STATE_TURNING_ON only update state; a missing extra
            // reads as STATE_OFF, and only STATE_ON wakes the waiter.
            if (state == BluetoothAdapter.STATE_ON) {
                synchronized (bluetoothTask.lock) {
                    bluetoothTask.lock.notify();
                }
            }
        }

    }

    public StartBluetooth(BluetoothAdapter bluetoothAdapter, BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
        super(device, model, callback);
        this.bluetoothAdapter = bluetoothAdapter;
        // Registering here, before doInBackground runs, means a STATE_ON broadcast sent right
        // after enable() is already observed.
        receiver = new BluetoothBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        SmartPosApp.getAppContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public ActivationTaskError createError() {
        return new ActivationTaskError(this, device, R.string.external_device_cannot_restart_bluetooth);
    }

    protected Void enableBluetooth(Void... params) {
        // An adapter that is already on is only logged; finished is not set on this path.
        if (bluetoothAdapter.isEnabled()) {
            LogUtils.debug(logTag, "Bluetooth was turned on when it should be turned off!");
        } else {
            model.getDialog().messageId = R.string.external_device_restart_bt;
            publishProgress();
            // enable() reports whether the request was accepted, not that the adapter is on yet,
            // so false skips the wait entirely.
            finished = bluetoothAdapter.enable();
            if (finished) {
                LogUtils.debug(logTag, "Waiting for BT to turn on");
                synchronized (lock) {
                    // State is re-checked after every wakeup, and interruptions are swallowed, so
                    // the thread keeps waiting until STATE_ON is recorded.
                    while (receiver.state != BluetoothAdapter.STATE_ON) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                LogUtils.debug(logTag, "BT is now turned on");
                // short pause after the adapter reports the new state
                SystemClock.sleep(1000);
                finished = true;
            } else {
                LogUtils.debug(logTag, "bluetoothAdapter#enable() returned false. OS problem maybe");
            }
        }
        return null;
    }

    @Override
    public void close() {
        // Undoes the registration made in the constructor.
        SmartPosApp.getAppContext().unregisterReceiver(receiver);
    }

    @Override
    public String getDescription() {
        return "This task is part of restarting bluetooth adapter. This task starts the adapter.";
    }

    @Override
    protected Void doInBackground(Void... params) {
        return enableBluetooth(params);
    }

    @Override
    public String getErrorHint() {
        return "The BT adapter could not be started. It can be caused be an OS error.";
    }
}
