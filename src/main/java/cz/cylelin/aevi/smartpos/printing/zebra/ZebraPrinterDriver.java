/*
 * Drives a Zebra ZQ110 printer through a PrinterWrapper, turning the wrapper's Handler messages
 * into device-state changes and bus events. The constructor registers the driver for Bluetooth
 * bond-state broadcasts and initializes the wrapper with the callback below. It then starts the
 * state machine from NO_DEVICE with connect state FOUND_LIST. Incoming messages are dispatched on
 * msg.what: connection changes update the device state, status reports are posted to SmartPosBus
 * as PrinterStatus, and a print completion calls onPrinted. A failed connection attempt goes
 * through the same callback path as a lost connection, so both are cleaned up the same way.
 */
package cz.cylelin.aevi.smartpos.printing.zebra;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cz.cylelin.aevi.smartpos.printing.AbsPrinterDriver;
import cz.cylelin.aevi.smartpos.printing.DeviceState;
import cz.cylelin.aevi.smartpos.printing.PrinterWrapper;
import cz.cylelin.aevi.smartpos.printing.PrintingThread;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNotConnected;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterStatus;
import cz.cylelin.smartpos.bus.SmartPosBus;

/**
 * printer driver for Zebra ZQ110 printer
 */
public class ZebraPrinterDriver extends AbsPrinterDriver {

    /**
     * Used for Log calls and returned by getLogTag.
     */
    static final String tag = ZebraPrinterDriver.class.getSimpleName();

    public ZebraPrinterDriver(Context ctx, PrinterWrapper printerWrapper, PrintingThread printingThread) {
        super(printerWrapper, printingThread);

        // The driver itself receives ACTION_BOND_STATE_CHANGED broadcasts; registerReceiver only
        // accepts a BroadcastReceiver, so AbsPrinterDriver is one.
        ctx.registerReceiver(
                this,
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        );

        // handlerCallback is already assigned here, because field initializers run right after
        // super(...) and before the rest of the constructor body. The null looper is passed
        // through to the wrapper.
        printerWrapper.initialize(ctx, handlerCallback, null);

        // Starts with no device and the FOUND_LIST connect state, then lets handleDeviceState act
        // on that pair.
        setDeviceState(DeviceState.NO_DEVICE);
        setConnectState(DeviceState.FOUND_LIST);
        handleDeviceState();
    }

    @Override
    protected String getLogTag() {
        return tag;
    }

    @Override
    protected PrintingThread getPrintingThread() {
        return printingThread;
    }


    /**
     * Receives every message the wrapper's Handler delivers. Returning false for an unknown what
     * lets the Handler fall back to its own handleMessage.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            boolean handled = true;

            Log.d(tag, "Printer Message: " + msg);
            switch (msg.what) {
                // connection state change
                case 1:
                    handleDeviceMessage(msg);
                    break;

                // printer status report
                case 2:
                    // Only status reports with arg1 == 2 are examined; any other arg1 is consumed
                    // without effect.
                    if (msg.arg1 == 2) {
                        handleStatusMessage(msg);
                    }
                    break;

                // message handler for Device name
                case 4:
                    String connectedDeviceName = msg.getData().getString("device_name");
                    Log.d(tag, "MESSAGE_DEVICE_NAME connectedDeviceName: " + connectedDeviceName);
                    break;

                // message handler for Toast
                case 5:
                    Log.d(tag, "MESSAGE_TOAST: " + msg.getData().getString("toast"));
                    break;

                // Accepted and reported as handled, with no action.
                case 7:
                    break;

                case 8:
                    onPrinted();
                    break;

                default:
                    handled = false;
                    break;
            }

            return handled;
        }

        // arg1 2 marks the printer as connected. arg1 0 announces PrinterNotConnected,
        // disconnects, resets to NO_DEVICE, and fails queued jobs before re-running
        // handleDeviceState. Any other arg1 is ignored.
        private void handleDeviceMessage(Message msg) {
            switch (msg.arg1) {
                case 2:
                    setDeviceState(DeviceState.CONNECTED);
                    handleDeviceState();
                    break;
                case 0:
                    SmartPosBus.getBus().post(
                            new PrinterNotConnected()
                    );
                    disconnect();
                    // The state is reset before failPendingJobs and handleDeviceState run, and
                    // after the bus event and disconnect.
                    setDeviceState(DeviceState.NO_DEVICE);
                    failPendingJobs();
                    handleDeviceState();
                    break;
            }

        }

        // Maps the status code in arg2 to a bus event. For example, 4 posts COVER_OPENED and 96
        // posts NO_PAPER. 0 posts NORMAL, or NOT_CONNECTED when no printer object is held. Other
        // codes post nothing.
        private void handleStatusMessage(Message msg) {
            switch (msg.arg2) {
                case 4:
                    SmartPosBus.getBus().post(new PrinterStatus(PrinterStatus.State.COVER_OPENED)
                    );
                    break;
                case 0:
                    SmartPosBus.getBus().post(
                            new PrinterStatus(printer == null ? PrinterStatus.State.NOT_CONNECTED : PrinterStatus.State.NORMAL)
                    );
                    break;
                case 96:
                    SmartPosBus.getBus().post(
                            new PrinterStatus(PrinterStatus.State.NO_PAPER)
                    );
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onConnectFailed() {
        // Builds the same what=1, arg1=0 message that the callback treats as a lost connection. It
        // calls the callback directly, so the failure is handled synchronously on the calling
        // thread rather than queued.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = 0;
        handlerCallback.handleMessage(msg);
    }
}
