/*
 * Checks whether the host can be reached. checkAsync works on a background executor and hands a
 * boolean to a ConnectivityCallback. It first reuses the sender's open communication thread, then
 * tries a fresh connection with the flag set to true, then one with the flag set to false.
 * isConnected instead asks Android whether any network is active.
 */
package cz.cylelin.smartpos.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cz.cylelin.smartpos.task.CommunicationThread;
import cz.cylelin.smartpos.task.PmgHostSender;
import cz.cylelin.smartpos.task.TerminalAsyncTask;
import cz.cylelin.smartpos.util.LogUtils;

class ConnectivityChecker {

    static final String logTag = LogUtils.getTag(ConnectivityChecker.class);
    final PmgHostSender hostSender;
    private final ConnectivityManager connectivityManager;

    public ConnectivityChecker(ConnectivityManager connectivityManager, PmgHostSender hostSender) {
        this.connectivityManager = connectivityManager;
        this.hostSender = hostSender;
    }

    /**
     * Returns at once; the result arrives later through the callback, never on the calling
     * thread's stack.
     */
    void checkAsync(ConnectivityCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            // The flag passed to hostSender.connect picks which address is tried; the log messages
            // below call true primary and false secondary.
            private CommunicationThread connect(boolean b) {
                CommunicationThread ct = hostSender.connect(b);
                // Waits up to 5000 ms, so a check where both attempts time out can block this
                // background thread for about ten seconds.
                ct.connectWithTimeout(5000L);
                return ct;
            }

            // Reuses an open connection, otherwise tries the primary and then the secondary address.
            protected Boolean checkConnection(Void... params) {
                // An already connected thread returns true without opening a new connection.
                CommunicationThread ct = hostSender.getCommunicationThread();
                if ((ct != null) && (ct.isConnected())) {
                    LogUtils.debug(ConnectivityChecker.logTag, "Using communicationThread: '" + ct + "'");
                    return true;
                }
                ct = connect(true);
                if (ct.isConnected()) {
                    return true;
                }
                LogUtils.debug(ConnectivityChecker.logTag, "Connecting using primary address failed: '" + ct + "'");
                // Reached only when the first fresh attempt did not end connected.
                ct = connect(false);
                if (ct.isConnected()) {
                    return true;
                }
                LogUtils.debug(ConnectivityChecker.logTag, "Connecting using secondary address failed: '" + ct + "'");
                return false;
            }

            protected void deliverResult(Boolean result) {
                callback.onResult(result);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return checkConnection(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                deliverResult(result);
            }
        }.executeOnExecutor(TerminalAsyncTask.executor, new Void[0]);
    }

    /**
     * Reports only whether the device has a network that is connected or connecting, not whether
     * the host answers; a null active network gives false.
     */
    boolean isConnected() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return (ni != null) && (ni.isConnectedOrConnecting());
    }
}
