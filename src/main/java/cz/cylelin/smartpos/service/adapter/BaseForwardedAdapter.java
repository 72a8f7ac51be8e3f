/*
 * Holds three pieces of shared state: the current host sender, the forwarding flag and the list of
 * registered tasks. Frames flow two ways. onBytesReceived writes a host frame to the terminal and
 * sets forwarding. update drains the terminal's queue, and forwardData sends host-bound frames on,
 * clearing the flag at the terminal's ACK/NAK. update dispatches only while no task is registered,
 * and the dispatching flag keeps two calls from draining at once. Subclasses supply the queue
 * through pollReceivedMessage and deliverMessage.
 */
package cz.cylelin.smartpos.service.adapter;

import cz.cylelin.smartpos.model.ReceivedMessage;
import cz.cylelin.smartpos.service.ForwardedTerminalCommunication;
import cz.cylelin.smartpos.task.HostSenderListener;
import cz.cylelin.smartpos.task.PmgHostSender;
import cz.cylelin.smartpos.task.TerminalAsyncTask;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.wnsp.WnspForwardUtils;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of terminals that cannot reach the payment host themselves: their host frames are passed
 * to the PMG host and the host's frames are written to the terminal. While a frame of the host
 * waits in the terminal, the terminal's ACK/NAK belongs to the host ({@link #isForwarding()}).
 * <p>
 * The subclass is the observer of its device: when a frame arrives and no task reads the
 * terminal, the host frames are passed on here and the others are kept for the next task.
 */
public abstract class BaseForwardedAdapter implements ForwardedTerminalCommunication, Observer, HostSenderListener {

    private static final String TAG = LogUtils.getTag(BaseForwardedAdapter.class);

    /**
     * volatile, so a sender replaced on one thread is seen by forwardData and disconnect running
     * on others.
     */
    private volatile PmgHostSender hostSender;

    /**
     * Set when a host frame is written to the terminal. It is cleared by the terminal's ACK/NAK in
     * forwardData or by disconnect. volatile because the host callback and update may touch it on
     * different threads.
     */
    private volatile boolean forwarding;

    /**
     * Tasks currently reading the terminal; guarded by its own monitor, which also guards
     * dispatching.
     */
    private final List<TerminalAsyncTask> tasks = new ArrayList<TerminalAsyncTask>();

    /**
     * True while update drains the queue; read and written only under the tasks lock.
     */
    private boolean dispatching;

    protected BaseForwardedAdapter(PmgHostSender hostSender) {
        // With no old sender this just registers the adapter as listener; a null sender throws
        // NullPointerException at setListener.
        setHostSender(hostSender);
    }

    /**
     * Puts the message back among the terminal's received messages.
     */
    protected abstract void deliverMessage(ReceivedMessage message);

    /**
     * @return the oldest message received from the terminal, or null
     */
    protected abstract ReceivedMessage pollReceivedMessage();

    @Override
    public ReceivedMessage receiveMessage(TerminalAsyncTask task) {
        // The task argument is ignored: every registered task polls the same queue.
        return pollReceivedMessage();
    }

    @Override
    public void registerTask(TerminalAsyncTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    @Override
    public void unregisterTask(TerminalAsyncTask task) {
        synchronized (tasks) {
            // Removes by equals, so removing a task that was never registered does nothing. Once
            // the list is empty, the next update dispatches again.
            tasks.remove(task);
        }
    }

    @Override
    public void setHostSender(PmgHostSender hostSender) {
        // A replaced sender has its listener cleared and is disconnected before the new one is
        // set. Passing the same sender again keeps it connected and only registers the listener
        // again.
        PmgHostSender old = this.hostSender;
        if (old != null && old != hostSender) {
            old.setListener(null);
            old.disconnect();
        }
        this.hostSender = hostSender;
        hostSender.setListener(this);
    }

    @Override
    public boolean isForwarding() {
        return forwarding;
    }

    @Override
    public void startForwarding() {
        forwarding = true;
    }

    /**
     * Passes the terminal's frame to the host. An ACK or NAK answers the host's last frame, so
     * forwarding ends with it.
     */
    @Override
    public boolean forwardData(byte[] data) {
        // The flag is cleared before the send, so a failed send still leaves forwarding off.
        if (WnspForwardUtils.isAckOrNak(WnspUtils.getMessageType(data))) {
            forwarding = false;
        }
        return hostSender.send(data);
    }

    /**
     * A frame of the host: written to the terminal, whose ACK/NAK then goes back to the host.
     */
    @Override
    public void onBytesReceived(byte[] bytes, int intBytes) {
        // The flag is set before the write, so a terminal ACK/NAK that arrives as soon as the
        // frame is written is already seen as the host's in update.
        startForwarding();
        // intBytes is the count of valid bytes in the buffer, and the one-element array is not
        // read afterwards. On failure only a log line is written, and forwarding stays on.
        if (!sendData(WnspUtils.trimToLength(bytes, intBytes), new int[1])) {
            LogUtils.errorMessage(TAG, "Frame of the host could not be written to the terminal");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        synchronized (tasks) {
            // A registered task reads the terminal itself, and a second update during a drain
            // would poll the same queue, so both cases return at once and the frame stays queued.
            if (!tasks.isEmpty() || dispatching) {
                return;
            }
            // Set under the lock, which is then released before the loop, so registerTask is not
            // blocked while frames are forwarded.
            dispatching = true;
        }
        try {
            // Frames not for the host are collected and handed back only after the queue is empty;
            // delivering them inside the loop would let pollReceivedMessage return them again and
            // loop forever.
            List<ReceivedMessage> kept = new ArrayList<ReceivedMessage>();
            ReceivedMessage message;
            while ((message = pollReceivedMessage()) != null) {
                byte[] bytes = message.bytes;
                // Frames of one byte or less get type 0 instead of being parsed.
                byte type = bytes.length > 1 ? WnspUtils.getMessageType(bytes) : 0;
                // Host-bound types always go on. An ACK or NAK goes on only while a host frame
                // awaits its answer; otherwise it belongs to a task's own exchange. Example: after
                // onBytesReceived sets forwarding, the terminal's ACK is forwarded and clears the
                // flag, so a later ACK is kept.
                if (WnspForwardUtils.isForwardType(type) || (WnspForwardUtils.isAckOrNak(type) && forwarding)) {
                    forwardData(bytes);
                } else {
                    kept.add(message);
                }
            }
            // Kept frames are handed back in the order they were polled.
            for (ReceivedMessage keptMessage : kept) {
                deliverMessage(keptMessage);
            }
        } finally {
            // Cleared in finally, so an exception from a forward or a delivery does not block
            // every later update.
            synchronized (tasks) {
                dispatching = false;
            }
        }
    }

    @Override
    public void disconnect() {
        // Clearing the flag keeps a later ACK/NAK from the terminal from going to the host; the
        // sender is disconnected but stays set.
        forwarding = false;
        hostSender.disconnect();
    }
}
