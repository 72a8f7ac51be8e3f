/*
 * Drives activation of a bonded Bluetooth payment terminal and, after a failure or cancel, a
 * revert to the previously activated device type. activate builds an activation and a revert
 * scenario, wraps them in an ActivationProcess, registers on the Otto bus and starts the process.
 * The @Subscribe handlers then react to cancel, fail and success events. The canceled and
 * revertStarted flags and the collected messageResIds are shared by those handlers: a revert
 * starts at most once per activation, and its outcome is reported together with the earlier
 * failure messages.
 */
package cz.cylelin.aevi.smartpos.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationCanceled;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationFailResult;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationProcess;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationProcessFactory;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationScenario;
import cz.cylelin.aevi.smartpos.controller.activation.ActivationSuccessResult;
import cz.cylelin.aevi.smartpos.controller.activation.DoTerminalConnectionTest;
import cz.cylelin.aevi.smartpos.helpers.DeviceStateListenerHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.util.ReceiptHelper;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.model.BluetoothDevice;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Controller for activation of pay terminal cards.
 */
public class ActivationController {

    private static final String logTag = LogUtils.getTag(ActivationController.class);

    private ExternalDevicesEnum activationType; // type of activating device
    private ExternalDevicesEnum revertType; // type of revert device
    private ActivationProcess activationProcess;
    /**
     * Set by the first ActivationCanceled; later cancel events do nothing, and on success it
     * selects the revert-only message.
     */
    private boolean canceled;
    /**
     * True once startRevert has been called for this activation. Any later fail or success result
     * is then treated as the outcome of the revert.
     */
    private boolean revertStarted;
    /**
     * String resource ids from the activation failure, extended by revert messages; activate
     * resets it to empty.
     */
    private int[] messageResIds = new int[0];

    protected final TransactionsProvider transactionsProvider;
    protected final ActivationModel model;
    protected final ActivationController$Callback callback;

    private ActivationController$ActiveDeviceChangedListener activeDeviceListener;

    /**
     * Taken once when the class loads and null on hardware without Bluetooth, which
     * isBluetoothAvailable reports.
     */
    protected static final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public ActivationController(Context context, ActivationModel model, ActivationController$Callback callback) {
        this.model = model;
        this.callback = callback;
        this.transactionsProvider = new TransactionsProvider(context);
    }

    /**
     * Wraps each bonded platform device in the app's BluetoothDevice model; with a null adapter
     * nothing is added.
     */
    private void addBondedDevices(BluetoothAdapter bluetoothAdapter, ArrayList<BluetoothDevice> addTo) {
        if (bluetoothAdapter != null) {
            for (android.bluetooth.BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {
                BluetoothDevice device = new BluetoothDevice(bluetoothDevice);
                addTo.add(device);
            }
        }
    }

    public static boolean isBluetoothAvailable() {
        return bluetoothAdapter != null;
    }

    public static boolean isBluetoothDisabled() {
        // False when there is no adapter at all, so disabled means the adapter is present but
        // switched off.
        return isBluetoothAvailable() && !bluetoothAdapter.isEnabled();
    }

    public void activate(ExternalDevicesEnum externalDevice, String deviceAddress) {
        // Any running discovery is stopped first, since discovery is heavy on the radio and slows
        // connections.
        bluetoothAdapter.cancelDiscovery();
        android.bluetooth.BluetoothDevice newDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        // Only a bonded device can be activated; otherwise progress is hidden and
        // external_device_not_bound is reported for the device.
        if (newDevice.getBondState() == android.bluetooth.BluetoothDevice.BOND_BONDED) {
            String oldAddress = SettingsHelper.getInstance().getIcmpActivatedDeviceAddress();
            // With no stored address there is no previous device, and both scenarios get null for
            // oldDevice.
            android.bluetooth.BluetoothDevice oldDevice = StringUtils.isEmpty(oldAddress) ? null : bluetoothAdapter.getRemoteDevice(oldAddress);
            activationType = externalDevice;
            // The type to fall back to is the currently activated one, read before anything is
            // changed.
            revertType = SettingsHelper.getInstance().getActivatedDeviceType();

            ActivationScenario activationScenario = ActivationProcessFactory.createActivationScenario(activationType, newDevice,
                    oldDevice, callback, model);
            ActivationScenario revertScenario = ActivationProcessFactory.createRevertScenario(revertType, newDevice,
                    oldDevice, callback, model);

            activationProcess = new ActivationProcess(activationScenario, revertScenario, callback, model);
            // Registration happens before start so the result events posted by the process reach
            // the handlers below; the final handlers unregister again.
            SmartPosBus.getBus().register(this);

            // Per-activation state is reset so flags and messages from an earlier run cannot
            // affect this one.
            messageResIds = new int[0];
            revertStarted = false;
            canceled = false;
            DeviceStateListenerHelper.getInstance().setCurrentDevice(externalDevice);
            activationProcess.start(activationType);
        } else {
            callback.hideProgress();
            callback.onDeviceResult(false, newDevice.getName(), R.string.external_device_not_bound);
        }
    }

    public boolean hasActivatedDevices() {
        // Rebuilds the list first, so the answer reflects current bonds; true when the model lists
        // at least one address.
        updateDeviceList();
        return model.getDeviceAddresses().length > 0;
    }

    public boolean updateDeviceList() {
        // The model is cleared before adding, so it holds only the devices bonded now; the result
        // is whatever model.addDevices returns.
        model.clearDevices();
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        addBondedDevices(bluetoothAdapter, devices);
        return model.addDevices(devices);
    }

    public void registerDeviceListener() {
        // The guard stops repeated calls from registering a second listener. The field also keeps
        // a strong reference, which is needed because SharedPreferences holds its listeners only
        // weakly.
        if (activeDeviceListener == null) {
            activeDeviceListener = new ActivationController$ActiveDeviceChangedListener(this);
            SmartPosApp.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(activeDeviceListener);
        }
    }

    public void unregisterDeviceListener() {
        SmartPosApp.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(activeDeviceListener);
        // Clearing the field lets a later registerDeviceListener register a fresh listener.
        activeDeviceListener = null;
    }

    public void cancelActivation() {
        // Does nothing until activate has created a process.
        if (activationProcess != null) {
            activationProcess.cancel();
        }
    }

    // event handlers

    @Subscribe
    public void onActivationCanceled(ActivationCanceled event) {
        // Only the first cancel counts. If a failure has already started the revert, nothing more
        // is started; otherwise the revert to revertType begins here.
        if (!canceled) {
            canceled = true;
            if (!revertStarted) {
                revertStarted = true;
                activationProcess.startRevert(revertType, activationType);
            }
        }
    }

    @Subscribe
    public void onActivationFailResult(ActivationFailResult result) {
        // A first failure keeps its messages and switches to reverting to the previous device
        // type. A second failure means the revert itself failed, so its messages are appended,
        // both listeners are removed and the combined list is reported.
        if (!revertStarted) {
            messageResIds = result.messageIds;
            revertStarted = true;
            DeviceStateListenerHelper.getInstance().setCurrentDevice(revertType);
            activationProcess.startRevert(revertType, activationType);
        } else {
            int origLen = messageResIds.length;
            // copyOf pads the new slots with zeros, which arraycopy then overwrites; for example,
            // [a, b] plus [c] gives [a, b, c].
            messageResIds = Arrays.copyOf(messageResIds, origLen + result.messageIds.length);
            System.arraycopy(result.messageIds, 0, messageResIds, origLen, result.messageIds.length);
            SmartPosBus.getBus().unregister(this);
            activationProcess.unregister();
            callback.hideProgress();
            callback.onDeviceResult(true, result.device.getName(), messageResIds);
        }
    }

    @Subscribe
    public void onActivationSuccessResult(ActivationSuccessResult result) {
        // A success always ends the flow, so the bus and process registrations are removed before
        // reporting.
        SmartPosBus.getBus().unregister(this);
        activationProcess.unregister();
        callback.hideProgress();
        // Success after a revert means the previous device is back. After a cancel only revert-ok
        // is shown; after a failure revert-ok is appended to its messages, so [a] becomes [a,
        // external_device_revert_ok].
        if (revertStarted) {
            if (canceled) {
                callback.showMessage(true, R.string.external_device_revert_ok);
            } else {
                int[] messages = Arrays.copyOf(messageResIds, messageResIds.length + 1);
                messages[messages.length - 1] = R.string.external_device_revert_ok;
                callback.onDeviceResult(true, result.device.getName(), messages);
            }
        } else {
            Transaction transaction = result.transaction;

            SettingsHelper sh = SettingsHelper.getInstance();


            // Persists the new terminal: the activated flag, its address, activation, the terminal
            // id taken from the transaction, and the device type.
            sh.setCardsActivated(true);
            sh.setIcmpActivatedDeviceAddress(result.device.getAddress());
            sh.activateIcmp();
            sh.setActiveExternalDeviceTerminalId(transaction.getDeviceId());
            sh.setExternalDeviceType(activationType);

            int[] messageIds;
            // The first message depends on whether the host connection worked during activation.
            if (result.hostConnectionOk) {
                messageIds = new int[]{R.string.terminal_activated};
            } else {
                messageIds = new int[]{R.string.terminal_activated_pmg_not};
            }

            // No id means the transaction is not in the database, so its receipts cannot be
            // read and the merchant name step is skipped.
            if (transaction.getId() != null) {
                if (transaction.getTransactionReceipts() != null) {
                    // Only the first receipt is used to save the merchant name. If no merchant is
                    // found, a second id is added, giving [terminal_activated,
                    // merchant_not_found].
                    Iterator<TransactionReceipt> it = transaction.getTransactionReceipts().iterator();
                    if (it.hasNext()) {
                        TransactionReceipt tr = it.next();
                        try {
                            ReceiptHelper.saveMerchantName(tr);
                        } catch (ReceiptHelper.MerchantNotFoundException e) {
                            messageIds = Arrays.copyOf(messageIds, 2);
                            messageIds[1] = R.string.merchant_not_found;
                        }
                    }
                }
            } else {
                LogUtils.warn(logTag, "Transaction is not stored in DB. We cannot obtain iterator for TransactionReceipts. " +
                        "It can be caused by unsuccessful connection to the host, so we are using transaction from " +
                        DoTerminalConnectionTest.class.getSimpleName());
            }
           // Reports the device name, host status, the activated type and the one or two collected
           // message ids.
           callback.onActivationResult(result.device.getName(),result.hostConnectionOk,activationType,messageIds);
        }
    }
}
