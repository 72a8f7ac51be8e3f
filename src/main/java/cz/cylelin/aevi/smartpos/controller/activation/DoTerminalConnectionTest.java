/*
 * Terminal test built on the AsyncTask base. doInBackground registers for bus events, posts the
 * test request with the device's Bluetooth address and blocks on lock until CommunicationFinished
 * arrives, while the response handler keeps the latest TransactionResponse. Success depends only
 * on that response carrying a terminal id. onSuccess then wraps the id and the state in a new test
 * transaction for ActivationProcess, whose call to close unregisters this task.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskSuccess;
import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.TerminalCommunicationTestRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Sends the offline communication test to the terminal. Any answer of the terminal proves the link,
 * whatever its outcome; its terminal id is kept in a test transaction that is not stored.
 */
public class DoTerminalConnectionTest extends AsyncTaskActivationTask {

    private static final String logTag = LogUtils.getTag(DoTerminalConnectionTest.class);

    private final Object lock = new Object();

    private boolean communicationFinished;

    /**
     * Holds the last response received before CommunicationFinished; a later response overwrites
     * an earlier one.
     */
    private TransactionResponse response;

    public DoTerminalConnectionTest(BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
        super(device, model, callback);
    }

    @Override
    public ActivationTaskError createError() {
        return new ActivationTaskError(this, device, R.string.external_device_communication_error_terminal);
    }

    @Override
    protected Void doInBackground(Void... params) {
        model.getDialog().messageId = R.string.external_device_test_terminal;
        publishProgress();

        // Registered before the request is posted, so the answer is not missed.
        SmartPosBus.getBus().register(this);
        // The request carries the address of the device being activated.
        SmartPosBus.getBus().post(new TerminalCommunicationTestRequest(device.getAddress()));
        synchronized (lock) {
            // The loop handles spurious wakeups; an interrupt does not end the wait.
            while (!communicationFinished) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // responses made up by the library when the terminal is not reached carry no terminal id
        finished = response != null && response.terminalId != null;
        LogUtils.debug(logTag, "Terminal communication test ended with " + response + ", result=" + finished);
        return null;
    }

    @Override
    protected void onSuccess(ActivationTaskSuccess successEvent) {
        Transaction transaction = TransactionHelper.getInstance().createTestTransaction();
        // response is not null here, because finished was set only for a response with a terminal
        // id.
        transaction.setDeviceId(response.terminalId);
        transaction.setState(response.state);
        // This transaction is not stored; ActivationProcess keeps it unless a later task gives
        // another.
        successEvent.result = transaction;
    }

    @Override
    public void close() {
        SmartPosBus.getBus().unregister(this);
    }

    @Override
    public String getDescription() {
        return "This task sends a test message to the terminal and waits for its answer. It proves the communication between this device and the terminal";
    }

    @Override
    public String getErrorHint() {
        return "The terminal did not answer the test message. Make sure the terminal is turned on and in range, restart it and try again";
    }

    @Subscribe
    public void onTransactionResponse(TransactionResponse transactionResponse) {
        response = transactionResponse;
    }

    @Subscribe
    public void onCommunicationFinished(CommunicationFinished event) {
        synchronized (lock) {
            communicationFinished = true;
            // Wakes the one worker waiting in doInBackground.
            lock.notify();
        }
    }
}
