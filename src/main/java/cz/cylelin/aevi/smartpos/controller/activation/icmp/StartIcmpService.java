/*
 * Step that starts the iCMP communication service and then waits up to about 45 seconds for the
 * service to report that the terminal connected. The constructor registers the object on the
 * shared event bus, so the subscriber can set the connected flag from whatever thread posts the
 * event while doInBackground polls it every half second. The final outcome is that flag alone, and
 * the object unregisters from the bus once polling ends.
 */
package cz.cylelin.aevi.smartpos.controller.activation.icmp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.AsyncTaskActivationTask;
import cz.cylelin.aevi.smartpos.helpers.DeviceStateListenerHelper;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.SmartPosManager;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.system.TerminalCommunicationEstablished;
import cz.cylelin.smartpos.util.LogUtils;

class StartIcmpService extends AsyncTaskActivationTask
{

    private static final String logTag = LogUtils.getTag(StartIcmpService.class);

    private final Context context;
    /**
     * Set only by onTerminalCommunicationEstablished and read by the polling loop; it starts
     * false, so if no event arrives the step ends in failure.
     */
    private boolean connected = false;

    public StartIcmpService(Context context, BluetoothDevice device, final ActivationModel model, ActivationController$Callback callback)
    {
        super(device, model, callback);
        DeviceStateListenerHelper.getInstance();
        this.context = context;

        // Registration happens at construction rather than when the step runs, so an event posted
        // between building the task list and running this step is still caught.
        SmartPosBus.getBus().register(this);

    }

    @Override
    public ActivationTaskError createError()
    {
        return new ActivationTaskError(this, device, R.string.external_device_communication_error_terminal);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        final ExternalDevicesEnum type = ExternalDevicesEnum.ICMP;
        // The value stored here is temporary: finished is set again from connected after the wait.
        finished = SmartPosManager.getInstance().startDevice(context, type);

        // Now we wait for response about connecting to the terminal.
        for (int i = 0; i < 90L; i++)
        {
            // 90 rounds of 500 ms give a limit of 45 seconds; the loop leaves on the first poll
            // after the event, so success is seen at most about half a second after it.
            SystemClock.sleep(500L);
            if (connected)
            {
                break;
            }
        }
        finished = connected;
        SmartPosBus.getBus().unregister(this);
        return null;
    }

    @Override
    public void close()
    {
        // nop
    }

    @Override
    public String getDescription()
    {
        return "This task starts service responsible for communication with the iCMP terminal. The service must determine communication layer between this device and the terminal. It requires the terminal to connect with the service in specified timeout";
    }

    @Override
    public String getErrorHint()
    {
        return "The terminal did not connect in the specified timeout and the service could not determine communication layer. Make sure the terminal is paired with this device, it is turned on and in range. Restart the terminal and this device and try again";
    }

    @Subscribe
    public void onTerminalCommunicationEstablished(final TerminalCommunicationEstablished event)
    {
        LogUtils.debug(logTag, "Got onTerminalCommunicationEstablished, service is connected");
        connected = true;
    }

}
