package cz.cylelin.smartpos.service;

import cz.cylelin.smartpos.util.LogUtils;

/**
 * Runs onConnected when the host is reachable and otherwise calls sendDeviceOfflineTransactionResponse on the service.
 * Exactly one of them runs per result.
 */
class TransactionConnectivityCallback
        implements ConnectivityCallback {

    private static final String logTag = LogUtils.getTag(TransactionConnectivityCallback.class);
    private final TerminalTransactionService service;
    private final Runnable onConnected;

    TransactionConnectivityCallback(TerminalTransactionService service, Runnable onConnected) {
        this.service = service;
        this.onConnected = onConnected;
    }

    @Override
    public void onResult(boolean result) {
        if (!result) {
            this.service.sendDeviceOfflineTransactionResponse();
        } else {
            onConnected.run();
        }
    }

}
