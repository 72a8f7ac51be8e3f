/*
 * Stops the payment terminal service for one external device type through the SmartPosManager
 * singleton. stopService then waits a fixed five seconds and sets finished to true. The task
 * registers nothing, so close has nothing to release. getErrorHint throws, because every path that
 * returns from stopService marks the task finished.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.SmartPosManager;

/**
 * Stops the payment terminal service
 */
public class StopService extends AsyncTaskActivationTask {

    private final ExternalDevicesEnum externalDevice;

    public StopService(ExternalDevicesEnum externalDevice, BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
        super(device, model, callback);
        this.externalDevice = externalDevice;
    }

    @Override
    public ActivationTaskError createError() {
        return new ActivationTaskError(this, device, R.string.external_device_cannot_stop_service);
    }

    protected Void stopService(Void... params) {
        // The message id is set before publishProgress so the progress update shows the
        // stop-services text.
        model.getDialog().messageId = R.string.external_device_stop_services;
        publishProgress();
        SmartPosManager.getInstance().stopDevice(SmartPosApp.getAppContext(), externalDevice);
        // Fixed 5000 ms sleep on the worker thread; finished becomes true afterwards unless
        // stopDevice threw.
        SystemClock.sleep(5000);
        finished = true;
        return null;
    }

    @Override
    public void close() {
        // nothing to do
    }

    @Override
    public String getDescription() {
        return "This task stops previously started service for communication with the payment terminal";
    }

    @Override
    protected Void doInBackground(Void... params) {
        return stopService(params);
    }

    @Override
    public String getErrorHint() {
        // There is no hint to give, because stopService has no return path that leaves finished
        // false.
        throw new IllegalStateException("cannot get ErrorDesc from StopService - it always finishes successfully");
    }

}
