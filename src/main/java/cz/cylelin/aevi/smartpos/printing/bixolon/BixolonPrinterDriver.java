/*
 * Drives a Bixolon printer through a PrinterWrapper and turns the messages the printer library
 * posts to a Handler into device state changes, bus events and job completion. The constructor
 * registers for Bluetooth bond state broadcasts, initializes the wrapper with the callback and
 * starts in the NO_DEVICE state. Connection messages update the state, status messages become
 * PrinterStatus events, and message 8 calls onPrinted(). A dropped or failed connection
 * disconnects, fails pending jobs and runs the state handling again.
 */
package cz.cylelin.aevi.smartpos.printing.bixolon;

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

public class BixolonPrinterDriver extends AbsPrinterDriver {

    static final String TAG = BixolonPrinterDriver.class.getSimpleName();

    /**
     * callback is already assigned here, because instance field initializers run after super()
     * returns and before the rest of this body; the null Looper is passed on to the printer
     * library.
     */
    public BixolonPrinterDriver(Context ctx, PrinterWrapper wrapper, PrintingThread thread) {
        super(wrapper, thread);
        ctx.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        wrapper.initialize(ctx, callback, null);
        setDeviceState(DeviceState.NO_DEVICE);
        setConnectState(DeviceState.FOUND_LIST);
        handleDeviceState();
    }

    /**
     * Only status codes 0, 4 and 96 post events; 0 reports NOT_CONNECTED while printer is null and
     * NORMAL otherwise, and any other code is ignored.
     */
    private void dispatchStatus(Message msg) {
        // arg2 carries the printer status code
        switch (msg.arg2) {
            case 0:
                SmartPosBus.getBus().post(new PrinterStatus(printer == null ? PrinterStatus.State.NOT_CONNECTED
                        : PrinterStatus.State.NORMAL));
                break;

            case 4:
                SmartPosBus.getBus().post(new PrinterStatus(PrinterStatus.State.COVER_OPENED));
                break;

            case 96:
                SmartPosBus.getBus().post(new PrinterStatus(PrinterStatus.State.NO_PAPER));
                break;

            default:
                break;
        }
    }

    private final Handler.Callback callback = new Handler.Callback() {
        private void handleConnectionMessage(Message msg) {
            // arg1: 2 = connected, 0 = disconnected
            switch (msg.arg1) {
                case 2:
                    setDeviceState(DeviceState.CONNECTED);
                    handleDeviceState();
                    break;

                // The event is posted first, then the link is torn down and the state set to
                // NO_DEVICE, and pending jobs are failed before the state is handled again;
                // onConnectFailed() enters this path too.
                case 0:
                    SmartPosBus.getBus().post(new PrinterNotConnected());
                    disconnect();
                    setDeviceState(DeviceState.NO_DEVICE);
                    failPendingJobs();
                    handleDeviceState();
                    break;
            }

        }

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "Printer Message: " + msg);
            switch (msg.what) {
                case 1:
                    handleConnectionMessage(msg);
                    break;

                case 2:
                    // Status is dispatched only when arg1 is 2; other values are dropped.
                    if (msg.arg1 == 2) {
                        dispatchStatus(msg);
                    }
                    break;

                case 4:
                    String connectedDeviceName = msg.getData().getString("device_name");
                    Log.d(TAG, "MESSAGE_DEVICE_NAME connectedDeviceName: " + connectedDeviceName);
                    break;

                case 5:
                    String msgText = msg.getData().getString("toast");
                    Log.d(TAG, "MESSAGE_TOAST: " + msgText);
                    break;

                case 7:
                    break;
                case 8:
                    onPrinted();
                    break;
                case 9:
                    return false;
                default:
                    Log.e(TAG, "Unexpected message from the printer: " + msg);
                    return false;
            }
            return true;
        }
    };

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected PrintingThread getPrintingThread() {
        return printingThread;
    }

    /**
     * Message.obtain() takes a pooled message, and calling handleMessage() directly runs the
     * disconnect handling synchronously on the caller's thread rather than through the Handler
     * queue.
     */
    @Override
    protected void onConnectFailed() {
        // feed a "disconnected" state change through the regular message handling
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = 0;
        callback.handleMessage(msg);
    }

}
