/*
 * Bluetooth printer driver base: print turns a receipt into a PrintPayload, queues it on the
 * subclass's PrintingThread and, if the link is down, asks the PrinterWrapper to connect. Two
 * fields drive it: deviceState, the link state stamped with stateTimestamp, and connectState, a
 * pending connect request that startConnect consumes. handleDeviceState acts on deviceState,
 * timing out SEARCHING or CONNECTING after one second and resuming the thread once CONNECTED. Job
 * progress goes to a single PrintStatusCallback, and as a BroadcastReceiver it drops the stored
 * printer when that device stops being bonded.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterConnected;
import cz.cylelin.aevi.smartpos.printing.model.PrintJobState;
import cz.cylelin.aevi.smartpos.printing.model.PrintPayload;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

public abstract class AbsPrinterDriver extends BroadcastReceiver implements PrinterAdapter {

    protected PrinterWrapper wrapper;
    public Printer printer;
    protected PrintStatusCallback statusCallback;
    /**
     * Set by every setDeviceState call; checkTimeout measures the one-second limit from here.
     */
    protected long stateTimestamp;
    /**
     * connectState is a request flag: startConnect acts only when its code is at least that of
     * CONNECTED, and resetConnectState sets it to NO_DEVICE to disarm it.
     */
    protected DeviceState deviceState, connectState;
    protected final PrintingThread printingThread;

    protected AbsPrinterDriver(PrinterWrapper wrapper, PrintingThread printingThread) {
        this.wrapper = wrapper;
        this.printingThread = printingThread;
    }

    protected abstract String getLogTag();

    protected void setConnectState(DeviceState connectState) {
        this.connectState = connectState;
    }

    @Override
    public void print(PrintReceipt receipt) {

        final String[] lines = receipt.getLines();

        // An empty receipt returns before any job exists, so no status is sent to the callback.
        if (lines.length == 0) {
            LogUtils.warn(getLogTag(), "No text to print. Array of receipt lines is empty. Cancelling printing");
            return;
        }

        final PrintPayload payload = new PrintPayload();

        if (receipt.getLogo() != null) {
            payload.addImage(receipt.getLogo().getBitmap());
            payload.addNewLine(); // Empty line between image and text
        }
        for (final String line : lines) {
            if (StringUtils.isEmpty(line)) {
                payload.addNewLine();
            } else {
                // Swaps the Unicode minus sign for an ASCII hyphen and ends the line with "\n\r";
                // for example "−5" becomes "-5\n\r".
                payload.addText(line.replace('\u2212', '-') + "\n\r");
            }
        }

        final String info = receipt.getLogo() == null ? "no bitmap" : "logo";

        LogUtils.debug(getLogTag(), "Starting printing of " + info + " and " + lines.length + "lines of text" + " (+2 empty lines at the bottom)");

        payload.addNewLine();
        payload.addNewLine(); // Empty lines at the bottom

        sendPayload(payload);
    }

    protected void notifyStatus(PrintJobState state, int job){
        if (statusCallback != null) {
            Log.d(getLogTag(), String.format("Sending printing event. Job: %d, status: %s", job, state));
            statusCallback.onPrintStatus(job, state);
        }
    }

    /**
     * Returns the job id, or -1 when Bluetooth is off; in that case nothing is queued, FAILED is
     * reported for job -1 and NO_DEVICE cancels the printing thread.
     */
    private int sendPayload(PrintPayload payload) {

        if(!isBluetoothEnabled()){
            Log.e(getLogTag(), "Bluetooth is not available");
            notifyStatus(PrintJobState.FAILED, -1);
            setDeviceState(DeviceState.NO_DEVICE);
            return -1;
        }

        // Queuing first yields the job id needed for the IN_PROGRESS event; the job waits until
        // handleDeviceState sees CONNECTED and resumes the thread.
        int job = getPrintingThread().print(payload);
        notifyStatus(PrintJobState.IN_PROGRESS, job);

        if(deviceState != DeviceState.CONNECTED) {
            // Connects to the address from settings, not the stored printer, then disarms
            // connectState so a later startConnect does not start a second connect.
            wrapper.connect(SettingsHelper.getInstance().getExternalPrinterAddress());
            resetConnectState();
            setDeviceState(DeviceState.CONNECTING);
        }
        // Right after setting CONNECTING the timestamp is fresh, so checkTimeout does not fire on
        // this call.
        handleDeviceState();
        return job;
    }

    protected abstract PrintingThread getPrintingThread();

    /**
     * Moving to NO_DEVICE cancels the printing thread as well as updating the state.
     */
    public void setDeviceState(DeviceState deviceState) {
        this.stateTimestamp = System.currentTimeMillis();
        this.deviceState = deviceState;
        if (deviceState == DeviceState.NO_DEVICE) {
            getPrintingThread().cancel();
        }
    }

    @Override
    public void addStatusCallback(PrintStatusCallback callback) {
        statusCallback = callback;
    }

    @Override
    public void removeStatusCallback(PrintStatusCallback callback) {
        // Only one callback is held: the argument is ignored and whatever callback is stored is
        // cleared; addStatusCallback likewise replaces rather than adds.
        statusCallback = null;
    }

    @Override
    public Printer getPrinter() {
        return printer;
    }

    @Override
    public boolean isConnected() {
        boolean isConnected = false;
        if (deviceState == DeviceState.CONNECTED) {
            isConnected = true;
            wrapper.requestStatus();
        } else {
            setConnectState(DeviceState.CONNECTED);
            startConnect();
        }
        return isConnected;
    }

    @Override
    public void connect(Printer device) {
        if (device == null) {
            return;
        }

        printer = device;
        setConnectState(DeviceState.CONNECTED);
        startConnect();
    }

    // DeviceState handling

    protected void startConnect() {
        // A CONNECTED request is consumed here so repeated calls do not reconnect; with no printer
        // set, onConnectFailed runs and deviceState is left unchanged.
        if (connectState.getCode() >= DeviceState.CONNECTED.getCode()) {
            if(connectState == DeviceState.CONNECTED) {
                resetConnectState();
            }

            Printer p = getPrinter();

            if (p == null) {
                Log.e(getLogTag(), "No printer set. Connect failed");
                onConnectFailed();
                return;
            }

            wrapper.connect(p.getDevice().getAddress());
            setDeviceState(DeviceState.CONNECTING);
        }
    }

    protected abstract void onConnectFailed();

    protected boolean isBluetoothEnabled(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    // Printing jobs states handling

    public void resetConnectState() {
        setConnectState(DeviceState.NO_DEVICE);
    }

    /**
     * States without a case here, such as NO_DEVICE, are ignored.
     */
    public void handleDeviceState() {
        switch (deviceState) {
            case SEARCHING:
                checkTimeout();
                break;
            case FOUND_LIST:
                startConnect();
                break;
            case CONNECTING:
                checkTimeout();
                break;
            case CONNECTED:
                LogUtils.debug(getLogTag(), "deviceState=" + deviceState);
                SmartPosBus.getBus().post(new PrinterConnected());
                getPrintingThread().resume();
                break;
        }
    }

    private void checkTimeout() {
        long time = System.currentTimeMillis();
        // More than 1000 ms since the last state change counts as a timeout; for example a state
        // set at t and checked at t+1500 moves to NO_DEVICE, cancelling the thread, and
        // disconnects the wrapper.
        if ((time - stateTimestamp) > 1000) {
            Log.e(getLogTag(), "No handler message received from the Bixolon printer");
            setDeviceState(DeviceState.NO_DEVICE);
            wrapper.disconnect();
        }
    }

    public void onPrinted() {
        int job = getPrintingThread().getCurrentJobId();
        // -1 means the printing thread has no current job, so nothing is reported.
        if(job != -1){
            notifyStatus(PrintJobState.PRINTED, job);
        }
    }

    public void failPendingJobs(){
        int job;
        // Drains queued job ids until -1 is returned, reporting each one as FAILED.
        while ((job = getPrintingThread().pollJobId()) != -1) {
            notifyStatus(PrintJobState.FAILED, job);
        }
    }

    @Override
    public void disconnect() {
        if(wrapper != null) {
            wrapper.disconnect();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forget the printer once it is no longer bonded
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        // Any bond state other than BONDED counts, including a missing extra, which reads as
        // ERROR.
        if (bondState != BluetoothDevice.BOND_BONDED) {

            if (printer == null) {
                return;
            }

            String printer_address = printer.getDevice().getAddress();

            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            String target = device.getAddress();

            // Only the stored printer is forgotten; other devices losing their bond are ignored.
            if (target.equals(printer_address)) {
                printer = null;
            }
        }
    }
}
