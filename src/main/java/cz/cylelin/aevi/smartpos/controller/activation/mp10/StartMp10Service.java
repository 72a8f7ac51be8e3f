/*
 * Step that starts the terminal service with host settings for the given device type and blocks
 * until the service reports an established terminal link. The dialog message is updated first. The
 * object then registers on the event bus before making the start call, so the link event cannot be
 * missed. The subscriber sets a flag and notifies the private monitor; after waking, the step
 * sleeps five seconds and marks itself finished. close unregisters from the bus.
 */
package cz.cylelin.aevi.smartpos.controller.activation.mp10;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.AsyncTaskActivationTask;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.SmartPosManager;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.system.TerminalCommunicationEstablished;
import cz.cylelin.smartpos.model.PmgHostSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class StartMp10Service extends AsyncTaskActivationTask
{

    private final Context context;

    /**
     * Host settings passed unchanged to startDeviceWithHost.
     */
    private final PmgHostSettings settings;

    private final ExternalDevicesEnum deviceType;

    /**
     * Set under the lock by the event handler and checked in a loop, so an early event and a
     * spurious wakeup are both handled.
     */
    private final AtomicBoolean responded = new AtomicBoolean(false);

    private final Object lock = new Object();


    public StartMp10Service(Context context, PmgHostSettings settings, BluetoothDevice device, ExternalDevicesEnum deviceType, final ActivationModel model, ActivationController$Callback callback)
    {
        super(device, model, callback);
        this.context = context;
        this.settings = settings;
        this.deviceType = deviceType;
    }

    @Override
    public ActivationTaskError createError()
    {
        return new ActivationTaskError(this, device, R.string.external_device_cannot_start_service);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        model.getDialog().messageId = R.string.external_device_init_services;
        publishProgress();
        // start the MP10 service


        SmartPosBus.getBus().register(this);
        // Uses the application context taken from the given context, whatever kind of context was
        // passed in.
        SmartPosManager.getInstance().startDeviceWithHost(context.getApplicationContext(), deviceType, settings);

        // Waits with no timeout for the terminal connection event; an interrupt ends the wait
        // without success.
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
                    // Restores the interrupt status and returns with finished still false, so an
                    // interrupted wait counts as failure.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }

        SystemClock.sleep(5000L);
        // finished becomes true only on this path, after the event and the five-second pause.
        finished = true;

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
        return "This task starts service for communication between this device and the Castles MP10 terminal";
    }

    @Override
    public String getErrorHint()
    {
        // No hint is provided: calling this throws IllegalArgumentException.
        throw new IllegalArgumentException("StartMp10Service is always successful");
    }

    @Subscribe
    public void onTerminalCommunicationEstablished(final TerminalCommunicationEstablished event)
    {
        synchronized (lock)
        {
            responded.set(true);
            lock.notify();
        }
    }

}
