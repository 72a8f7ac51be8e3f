/*
 * Keeps one process-wide object that starts the payment terminal service for the configured
 * external device and keeps the CPU awake while a terminal transaction runs. startTerminalService
 * asks SmartPosManager to start the device with the app's host settings and records the result in
 * started, so later calls are skipped once a start has succeeded. setTransactionActive acquires or
 * releases the wake lock through WakeLockManager only when the flag actually changes.
 */
package cz.cylelin.aevi.smartpos.controller;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.helpers.DeviceStateListenerHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.SmartPosManager;
import cz.cylelin.smartpos.util.LogUtils;

public class TerminalServiceManager {

    private static final String TAG = TerminalServiceManager.class.getSimpleName();

    private final WakeLockManager wakeLockManager;
    private boolean started;
    private boolean transactionActive;
    private static TerminalServiceManager instance;

    private TerminalServiceManager() {
        this.wakeLockManager = new WakeLockManager(SmartPosApp.getAppContext());
    }

    /**
     * Created on first call; the constructor needs SmartPosApp's context to be available by then.
     */
    public static TerminalServiceManager getInstance() {
        if (instance == null) {
            instance = new TerminalServiceManager();
        }
        return instance;
    }

    private void startService(ExternalDevicesEnum device) {
        // started takes the returned value, so a failed start leaves it false and the next
        // startTerminalService call tries again.
        started = SmartPosManager.getInstance().startDeviceWithHost(SmartPosApp.getAppContext(), device, SmartPosApp.getInstance().getHostSettings());
    }

    /**
     * Holds a wake lock while a transaction with an external terminal is active
     * and releases it when the transaction is finished.
     */
    public void setTransactionActive(boolean active) {
        // Repeated calls with the same value are ignored, so acquire and release stay paired.
        if (transactionActive != active) {
            if (active) {
                LogUtils.verbose(TAG, "Processing transaction with external terminal -- acquiring wakelock to prevent Android from sleeping");
                wakeLockManager.acquire();
            } else {
                LogUtils.verbose(TAG, "Transaction finished -- lets allow Android to fall asleep to save the battery");
                wakeLockManager.release();
            }
            transactionActive = active;
        }
    }

    public void startTerminalService() {
        // The log below picks its reason from started alone, so an unstarted service with no
        // configured connection is reported as card payment not enabled. A null device type skips
        // the start without logging.
        if (!started && ConstantsEFT.isConnectionConfigured()) {
            ExternalDevicesEnum device = SettingsHelper.getInstance().getActivatedDeviceType();
            if (device != null) {
                // The result is unused; the call is made for getInstance's side effects before the
                // device is started.
                DeviceStateListenerHelper.getInstance();
                LogUtils.debug(TAG, "Starting service for external device " + device);
                startService(device);
            }
        } else {
            LogUtils.verbose(TAG, "Starting terminal service skipped because "
                    + (started ? "it is already started." : "card payment is not enabled"));
        }
    }
}
