/*
 * Keeps one current CommunicationThread to the host and writes frames through it, opening a
 * connection on demand. The sender registers itself as the thread's listener, so received bytes
 * arrive in onBytesReceived and are passed to whichever listener is set at that moment. connect,
 * send and disconnect synchronize on the sender, so a send never overlaps a reconnect.
 */
package cz.cylelin.smartpos.task;

import cz.cylelin.smartpos.model.PmgHostSettings;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Owns the connection to the PMG payment host: sends frames to it and hands the host's frames to
 * the listener. The primary address is tried first, then the backup.
 */
public class PmgHostSender implements HostSenderListener {

    private static final String TAG = LogUtils.getTag(PmgHostSender.class);

    /**
     * Connect timeout in milliseconds
     */
    private static final long CONNECT_TIMEOUT = 8000L;

    private final PmgHostSettings settings;

    /**
     * Null before the first connect and after disconnect.
     */
    private volatile CommunicationThread communicationThread;

    private volatile HostSenderListener listener;

    public PmgHostSender(PmgHostSettings settings) {
        this.settings = settings;
    }

    /**
     * Creates a new (not yet started) connection to the primary or the backup address and makes it
     * the current one; the previous connection is closed. Start it with
     * {@link CommunicationThread#connectWithTimeout(long)}.
     */
    public synchronized CommunicationThread connect(boolean primary) {
        // Closes any previous connection first, so at most one stays current.
        disconnect();
        PmgHostSettings.HostSenderUrl url = settings.getSenderUrl(primary);
        communicationThread = new CommunicationThread(this, url.address, url.port, url.tls, url.environment);
        return communicationThread;
    }

    public CommunicationThread getCommunicationThread() {
        return communicationThread;
    }

    public void setListener(HostSenderListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the frame to the host, connecting first (primary, then backup) when not connected.
     *
     * @return true if the frame was written
     */
    public synchronized boolean send(byte[] data) {
        CommunicationThread ct = communicationThread;
        if (ct == null || !ct.isConnected()) {
            ct = connect(true);
            // Each attempt waits up to CONNECT_TIMEOUT, so with a backup a send can block about 16
            // seconds before it writes.
            ct.connectWithTimeout(CONNECT_TIMEOUT);
            // The backup is tried only after the primary failed, and only when the settings have
            // one. If that also fails, the write is still attempted on the last thread tried and
            // its result is returned.
            if (!ct.isConnected() && settings.hasBackup()) {
                LogUtils.debug(TAG, "Connecting using primary address failed: '" + ct + "'");
                ct = connect(false);
                ct.connectWithTimeout(CONNECT_TIMEOUT);
            }
        }
        return ct.send(data);
    }

    public synchronized void disconnect() {
        if (communicationThread != null) {
            // A second disconnect finds null and does nothing.
            communicationThread.disconnect();
            communicationThread = null;
        }
    }

    @Override
    public void onBytesReceived(byte[] bytes, int intBytes) {
        // Read once so that a concurrent setListener cannot null it between the check and the
        // call; without a listener the bytes are dropped.
        HostSenderListener l = listener;
        if (l != null) {
            l.onBytesReceived(bytes, intBytes);
        } else {
            LogUtils.warn(TAG, "No listener for " + intBytes + " bytes from the host");
        }
    }

    @Override
    public String toString() {
        return "PmgHostSender{" + settings + ", " + communicationThread + '}';
    }
}
