/*
 * Host test built on the AsyncTask base. onPreExecute creates and stores the TEST transaction and
 * registers for bus events on the main thread. doInBackground then posts the test request and
 * blocks on lock until CommunicationFinished arrives, while the receipt and response handlers fill
 * in the same transaction and store it again. The outcome comes from the state the response set,
 * and onSuccess hands that transaction to ActivationProcess, whose call to close unregisters this
 * task.
 */
package cz.cylelin.aevi.smartpos.controller.activation;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskError;
import cz.cylelin.aevi.smartpos.controller.activation.icmp.ActivationTaskSuccess;
import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.Receipt;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.bus.event.device.TransactionTestRequest;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Runs the host connection test through the terminal and stores it as a TEST transaction with the
 * terminal's receipts (the merchant receipt names the merchant). It is optional: a terminal that
 * cannot reach its host is still activated.
 */
public class DoHostConnectionTest extends AsyncTaskActivationTask {

    private static final String logTag = LogUtils.getTag(DoHostConnectionTest.class);

    /**
     * Monitor shared by the worker waiting in doInBackground and the bus handler that sets
     * communicationFinished.
     */
    private final Object lock = new Object();

    private final TransactionsProvider transactionsProvider;

    /**
     * Read and written only while lock is held.
     */
    private boolean communicationFinished;

    private Transaction transaction;

    public DoHostConnectionTest(Context context, BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
        super(device, model, callback);
        transactionsProvider = new TransactionsProvider(context);
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public ActivationTaskError createError() {
        return new ActivationTaskError(this, device, R.string.external_device_communication_error_host);
    }

    @Override
    protected void onPreExecute() {
        transaction = TransactionHelper.getInstance().createTestTransaction();
        // Stored before the request is sent, so the receipts and the response that follow update
        // an existing row.
        transactionsProvider.create(transaction);
        // Registered before doInBackground posts the request, so the handlers are in place before
        // any answer can come.
        SmartPosBus.getBus().register(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        model.getDialog().messageId = R.string.external_device_test_host;
        // Shows the dialog message just set, through onProgressUpdate on the main thread.
        publishProgress();

        SmartPosBus.getBus().post(new TransactionTestRequest());
        synchronized (lock) {
            // The loop handles spurious wakeups; an interrupt is swallowed and the wait goes on
            // until the flag is set.
            while (!communicationFinished) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Only APPROVED counts. Any other state, or no state when no response came, fails the
        // task, which ActivationProcess only notes before it goes on.
        finished = transaction.getState() == TransactionStatesEnum.APPROVED;
        LogUtils.debug(logTag, "Host connection test ended with " + transaction.getState());
        return null;
    }

    @Override
    protected void onSuccess(ActivationTaskSuccess successEvent) {
        // ActivationProcess keeps this as the transaction of its success result.
        successEvent.result = transaction;
    }

    @Override
    public void close() {
        SmartPosBus.getBus().unregister(this);
    }

    @Override
    public String getDescription() {
        return "This task asks the terminal to test its connection to the payment host";
    }

    @Override
    public String getErrorHint() {
        return "The terminal could not reach the payment host. Check the network of the terminal and the host settings";
    }

    @Subscribe
    public void onReceipt(Receipt receipt) {
        TransactionReceipt transactionReceipt = new TransactionReceipt();
        transactionReceipt.setText(receipt.text);
        transactionReceipt.setType(receipt.type);
        // Each receipt is appended and the transaction stored again at once, so a merchant receipt
        // and a customer receipt cause two updates.
        transaction.getTransactionReceipts().add(transactionReceipt);
        transactionsProvider.update(transaction);
    }

    @Subscribe
    public void onTransactionResponse(TransactionResponse response) {
        transaction.setState(response.state);
        transaction.setResponseCode(response.responseCode);
        // A response without a terminal id leaves the transaction's device id as it was.
        if (response.terminalId != null) {
            transaction.setDeviceId(response.terminalId);
        }
        transactionsProvider.update(transaction);
    }

    @Subscribe
    public void onCommunicationFinished(CommunicationFinished event) {
        synchronized (lock) {
            communicationFinished = true;
            // notify is enough because only one thread waits on this lock.
            lock.notify();
        }
    }
}
