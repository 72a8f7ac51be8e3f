/*
 * Waits up to 15 seconds for the payment terminal to report a connection. The wait polls every 500
 * ms and can be cancelled. There are two sources of truth: the connected flag, set by
 * ExternalDeviceState bus events delivered to onExternalDeviceState, and isConnected, which asks
 * DeviceStateListenerHelper for the last known state and checks the device type. The constructor
 * registers the task on the bus and close unregisters it, so the two calls come in pairs. The
 * result in finished is true when the task was not cancelled and either source reports a
 * connection.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.helpers.DeviceStateListenerHelper;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wait for the connection of the payment terminal
 */
public class WaitForTerminal extends AsyncTaskActivationTask {

    private static final String logTag = LogUtils.getTag(WaitForTerminal.class);

    private final BluetoothDevice device;

    private final ExternalDevicesEnum deviceType;

    /**
     * When true and the terminal is already connected, the polling wait is skipped.
     */
    private final boolean reactivating;

    private final AtomicBoolean connected = new AtomicBoolean(false);

    public WaitForTerminal(BluetoothDevice device, ExternalDevicesEnum deviceType, boolean reactivating, ActivationModel model,
            ActivationController$Callback callback) {
        super(device, model, callback);
        this.device = device;
        this.deviceType = deviceType;
        this.reactivating = reactivating;
        SmartPosBus.getBus().register(this);
    }

    private boolean isConnected() {
        ExternalDeviceState state = DeviceStateListenerHelper.getInstance().getDeviceState();
        // A null state, meaning no state is known yet, counts as not connected; both CONNECTED and
        // a matching device type are required.
        return state != null && state.state == ExternalDeviceStateEnum.CONNECTED && state.device == deviceType;
    }

    @Override
    public ActivationTaskError createError() {
        return new ActivationTaskError(this, device, R.string.external_device_not_connected_in_timeout);
    }

    protected Void waitForConnection(Void... params) {
        model.getDialog().messageId = R.string.external_device_wait_for_device;
        publishProgress();
        long endTimeInMillis;
        // Reactivating with a live connection goes straight to the result check, which then
        // succeeds through isConnected().
        if (reactivating && isConnected()) {
            LogUtils.debug(logTag, "Reactivation of old device " + device.getAddress() + ". Skipping waiting time");
        } else {
            // The 15 s limit is written as a literal here, in 15000L below and in the description,
            // hint and cancel log; change all of them together.
            LogUtils.debug(logTag, String.format("waitForTerminal -> virtual waiting time %ds", 15L));
            endTimeInMillis = System.currentTimeMillis() + 15000L;
            // The body runs before the test, so even an already set flag costs 500 ms. Example:
            // the deadline is start+15000, so the loop ends after about 30 sleeps unless an event
            // or cancellation arrives first.
            do {
                SystemClock.sleep(500);
            } while (!connected.get() && System.currentTimeMillis() <= endTimeInMillis && !isCancelled());
        }
        // Example: the bus event was missed but the helper reports CONNECTED for deviceType, so
        // the result is true; if the task is cancelled, it is false whatever the connection state.
        finished = !isCancelled() && (connected.get() || isConnected());
        LogUtils.debug(logTag, String.format("End of waiting: isCancelled()=%b, connected.get()=%b, isConnected()=%b \u2192 result=%b",
                isCancelled(), connected.get(), isConnected(), finished));
        return null;
    }

    @Override
    public void close() {
        SmartPosBus.getBus().unregister(this);
    }

    @Override
    public String getDescription() {
        return "This task will wait for connection of the terminal for " + 15L
                + "s. The terminal has to connect within the timeout.";
    }

    @Override
    protected Void doInBackground(Void... params) {
        return waitForConnection(params);
    }

    @Override
    public String getErrorHint() {
        return "Terminal did not connect within the " + 15L + "s timeout. "
                + "It can be caused be some error in terminal services or the OS itself. "
                + "Try to restart both the terminal and the mobile device.";
    }

    @Override
    protected void onCancelled() {
        // Only logs; the result stored in finished is not changed here.
        LogUtils.debug(logTag, "waitForTerminal -> onCancelled. " + String.format(
                "Waiting for device finished unsuccessfully in %dms limit. "
                        + "Task was %s cancelled and device is %s connected!",
                15000L, isCancelled() ? "" : "NOT", connected.get() ? "" : "NOT"));
    }

    @Subscribe
    public void onExternalDeviceState(ExternalDeviceState state) {
        // Any CONNECTED event sets the flag whatever its device, and any other state clears it, so
        // a later disconnect event undoes an earlier connect.
        connected.set(state.state == ExternalDeviceStateEnum.CONNECTED);
    }
}
