/*
 * Hosts the printing-settings fragment, routes dialog results back to queued Handler messages, and
 * forwards Bluetooth adapter and bonding broadcasts to that fragment. dispatchMessage stores a
 * Message under its what code. onDialogResult later looks that message up by dialog id, attaches
 * the first result as obj and sends it. The broadcast receiver is registered in onStart and
 * removed in onStop, so the fragment gets Bluetooth callbacks only while the activity is started.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.SparseArray;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsPrintingFragment;

public class SettingsPrintingActivity extends BaseActivity implements DialogButtonRouter {

    /**
     * Set by resolveFragment. The receiver reads it and ignores broadcasts while it is still null.
     */
    SettingsPrintingFragment fragment;

    /**
     * Keyed by Message.what, which doubles as the dialog id. A second message with the same what
     * replaces the first.
     */
    private SparseArray<Message> pendingMessages = new SparseArray<>(5);

    @Override
    protected Object resolveFragment(Object cntxInstance) {
        // A fragment instance passed in is reused; otherwise a new one is created.
        if (cntxInstance instanceof SettingsPrintingFragment) {
            fragment = (SettingsPrintingFragment) cntxInstance;
        } else {
            fragment = new SettingsPrintingFragment();
        }
        return fragment;
    }

    @Override
    public void onDialogResult(final int dialogId, final Object... dialogResult) {
        Message msg = pendingMessages.get(dialogId);
        if (msg != null) {
            // Before sending, a fresh message with the same target and what is stored back under
            // this key, so a later result for the same dialog still finds a message. The original
            // is handed to its Handler by sendToTarget.
            dispatchMessage(Message.obtain(msg.getTarget(), msg.what));
            // With no result values, obj keeps whatever the stored message already held.
            if (dialogResult.length > 0) {
                msg.obj = dialogResult[0];
            }
            msg.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(final Message msg) {
        pendingMessages.put(msg.what, msg);
    }

    private BluetoothStateReceiver stateReceiver;

    @Override
    protected void onStart() {
        super.onStart();

        // Created once and reused across stop/start cycles, so the same instance is registered and
        // unregistered each time.
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver(this);
        }

        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException consumed) {
            // receiver was not registered
        }
    }

    private static class BluetoothStateReceiver extends BroadcastReceiver {

        /**
         * Integer.MIN_VALUE stands for an extra that was absent from the intent.
         */
        private int bluetoothState = Integer.MIN_VALUE;
        private int previousBluetoothState = Integer.MIN_VALUE;

        final SettingsPrintingActivity activity;

        BluetoothStateReceiver(final SettingsPrintingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (activity.fragment == null) {
                return;
            }

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                previousBluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
                // Only transitions across STATE_ON reach the fragment. ON→TURNING_OFF notifies
                // with TURNING_OFF. TURNING_OFF→OFF is ignored, because neither state is ON.
                // TURNING_ON→ON notifies with ON.
                if (previousBluetoothState == BluetoothAdapter.STATE_ON && bluetoothState != BluetoothAdapter.STATE_ON) {
                    activity.fragment.onBluetoothStateChanged(bluetoothState);

                } else if (bluetoothState == BluetoothAdapter.STATE_ON && previousBluetoothState != BluetoothAdapter.STATE_ON) {
                    activity.fragment.onBluetoothStateChanged(bluetoothState);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {

                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                // Bond broadcasts without a bond state are dropped. The device may still be null
                // if the intent lacks EXTRA_DEVICE.
                if (bondState != Integer.MIN_VALUE) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    activity.fragment.onBondStateChanged(device, bondState);
                }
            }
        }
    }
}
