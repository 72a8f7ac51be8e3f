/*
 * Step that just sleeps for a set number of milliseconds and then reports success. Its
 * description, error hint and log text show the delay in whole seconds.
 */
package cz.cylelin.aevi.smartpos.controller.activation.mp10;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.AsyncTaskActivationTask;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.smartpos.util.LogUtils;

public class Wait extends AsyncTaskActivationTask
{

    /**
     * Delay in milliseconds; the texts divide it by 1000 with integer division, so 8000 shows as 8
     * and 1500 as 1.
     */
    private final long delayMillis;

    private static final String logTag = LogUtils.getTag(Wait.class);


    public Wait(long delayMillis, BluetoothDevice device, final ActivationModel model, ActivationController$Callback callback)
    {
        super(device, model, callback);
        this.delayMillis = delayMillis;
    }

    /**
     * Returns an error holding the single id 0; doInBackground always sets finished to true.
     */
    @Override
    public ActivationTaskError createError()
    {
        // there could not be any error
        return new ActivationTaskError(this, device, 0);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        LogUtils.verbose(logTag, "SDK sends message with device name to the terminal. Waiting for " + (delayMillis / 1000L) + "s");
        SystemClock.sleep(delayMillis);
        // Set after the full sleep; SystemClock.sleep does not stop early on interrupt, so the
        // step always waits the whole delay.
        finished = true;
        return null;
    }

    @Override
    public void close()
    {
        // nothing to do
    }

    @Override
    public String getDescription()
    {
        return "Wait for " + (delayMillis / 1000L) + "s";
    }

    @Override
    public String getErrorHint()
    {
        // there is no error, it only waits for specified time.
        return "It just waits for " + (delayMillis / 1000L) + "s, there could not be any error.";
    }

    /**
     * This empty override replaces the inherited onPreExecute and does not call it, so no
     * preparation runs before the sleep.
     */
    @Override
    protected void onPreExecute()
    {
        // nothing to prepare
    }

}
