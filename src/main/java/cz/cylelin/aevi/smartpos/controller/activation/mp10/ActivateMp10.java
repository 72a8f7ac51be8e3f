/*
 * Step that asks the device service, through the shared event bus, to activate a given terminal
 * and blocks until a response event arrives. doInBackground registers on the bus, posts the
 * request and then waits on a private monitor until the subscriber sets the responded flag and
 * notifies. After that it sleeps five seconds. The response's success value becomes the step's
 * result, and close unregisters from the bus.
 */
package cz.cylelin.aevi.smartpos.controller.activation.mp10;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.AsyncTaskActivationTask;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivateMp10 extends AsyncTaskActivationTask
{

    /**
     * Checked in a loop around wait(), so a response that arrives before the wait starts is not
     * missed, and a wakeup without a response just waits again.
     */
    private final AtomicBoolean responded = new AtomicBoolean(false);

    private final Object lock = new Object();

    public ActivateMp10(BluetoothDevice device, final ActivationModel model, ActivationController$Callback callback)
    {
        super(device, model, callback);
    }

    @Override
    public ActivationTaskError createError()
    {
        return new ActivationTaskError(this, device, R.string.external_device_cannot_configure_service);
    }

    @Override
    protected Void doInBackground(Void... params)
    {

        SmartPosBus.getBus().register(this);

        // Registration comes before the post, so a response delivered straight away still reaches
        // the subscriber.
        SmartPosBus.getBus().post(new ActivateDeviceRequest(device));
        // wait for the response.
        synchronized (lock)
        {
            while (!responded.get())
            {
                try
                {
                    lock.wait();
                    // according to the documentation one can not rely on lock.notify() only
                } catch (InterruptedException e)
                {
                }
            }
        }

        SystemClock.sleep(5000L);

        return null;
    }

    @Override
    public void close()
    {
        SmartPosBus.getBus().unregister(this);
    }

    @Override
    public String getDescription()
    {
        return "This task activate specified MP10 terminal in the service responsible for communication with the terminal. It means it tels the service to connect and communicate with the terminal";
    }

    @Override
    public String getErrorHint()
    {
        return "This task should never failed. If it does try to kill the application and try again.";
    }


    @Subscribe
    public void onActivateDeviceResponse(final ActivateDeviceResponse response)
    {
        // finished is written before the flag is set under the lock, so the waiting thread sees
        // the new value once it wakes and takes the lock.
        finished = response.success;
        synchronized (lock)
        {
            responded.set(true);
            lock.notify();
        }
    }

}
