/*
 * Exchanges frames with the iCMP over a TCP socket to a local bridge on port 12001, which
 * onServiceReady asks PclService to add. Sending opens the socket lazily. Each opened socket gets
 * a MessageReceiver thread that reads the stream, cuts it into frames with WnspUtils and queues
 * them for receiveMessage to poll. Tasks registered with registerTask stop close from tearing the
 * connection down, while disconnect closes everything and forgets them. The closing flag is shared
 * with the receiver, so reads that fail because of a deliberate close are logged at debug level
 * rather than as errors.
 */
package cz.cylelin.smartpos.service.adapter;

import com.alnolix.pclservice.PclService;

import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.helper.IcmpDevice;
import cz.cylelin.smartpos.model.ReceivedMessage;
import cz.cylelin.smartpos.service.TerminalCommunication;
import cz.cylelin.smartpos.task.TerminalAsyncTask;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class allows to communicate with the iCMP via Socket. To allow this
 * connection there must be a bridge on localhost port 12001, which is added
 * by {@link #onServiceReady()}.
 * */
public class IcmpAdapter implements TerminalCommunication {

    static final String TAG = IcmpAdapter.class.getSimpleName();

    /**
     * Registered tasks, newest first; close shuts the connection only while this list is empty,
     * and disconnect empties it.
     */
    private final List<Object> messageQueueLocks = new ArrayList<Object>();

    private final PclService service;
    private Socket socket;

    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Set before streams are closed and cleared before a new socket opens; the same instance is
     * handed to every receiver.
     */
    private AtomicBoolean closing = new AtomicBoolean(false);
    private MessageReceiver messageReceiver;
    private boolean bridgeAdded;



    public IcmpAdapter(PclService service) {
        if ( service == null ) {
            throw new IllegalArgumentException("service == null");
        }

        this.service = service;
    }

    /**
     * Turns an addDynamicBridge result into log text; a code outside -1 to -4, for example -7,
     * stays "unknown error".
     */
    private String describeBridgeError(int errorCode){
        String description = "unknown error";
        switch (errorCode){
            case -1:
                description = "no more available bridges";
                break;
            case -2:
                description = "bridge already exists";
                break;
            case -3:
                description = "issue during thread creation";
                break;
            case -4:
                description = "bridge initialization failed";
                break;
        }
        return description;
    }

    /**
     * Reader thread bound to one socket's input stream; other threads read its queue and stopped
     * flag, so the list is guarded by its own monitor and the flag is volatile.
     */
    static class MessageReceiver extends Thread {

        final byte[] buffer = new byte[512];
        final List<ReceivedMessage> messages = new ArrayList<ReceivedMessage>();
        final InputStream input;
        private final AtomicBoolean closingFlag;
        volatile boolean stopped;

        MessageReceiver(InputStream input, AtomicBoolean closingFlag) {
            this.input = input;
            this.closingFlag = closingFlag;
        }

        /**
         * Returns the oldest queued frame, or null when none is waiting.
         */
        ReceivedMessage pollMessage() {
            synchronized (messages) {
                return messages.isEmpty() ? null : messages.remove(0);
            }
        }

        /**
         * Closes input stream
         * */
        public void shutdown() {
            // The flag is set first; closing the input then ends a blocked read through the
            // IOException path, which leaves the loop.
            this.stopped = true;

            try {
                input.close();
            } catch (IOException e) {
                LogUtils.error(TAG, "Could not close inputStream", e);
            }
        }

        @Override
        public void run() {
            ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);

            try {
                while ( !stopped ) {
                    // Blocks until bytes arrive, at most 512 per call; -1 means the peer closed
                    // the stream.
                    int readBytes = input.read(buffer);

                    if( readBytes == -1 ) {
                        break;
                    }

                    output.write(buffer, 0, readBytes);

                    // Whole frames are queued; a started frame stays in output for the next read.
                    byte[] pending = output.toByteArray();
                    List<byte[]> frames = new ArrayList<byte[]>();
                    int rest = WnspUtils.splitFrames(pending, frames);
                    synchronized (messages) {
                        for (byte[] frame : frames) {
                            messages.add(new ReceivedMessage(frame));
                        }
                    }
                    // Example: if 30 bytes are pending and splitFrames finds one 20-byte frame and
                    // returns 20, that frame is queued and the last 10 bytes are kept to start the
                    // next frame.
                    output.reset();
                    output.write(pending, rest, pending.length - rest);
                }
            } catch (IOException e) {
                if (closingFlag.get()) {
                    LogUtils.debug(TAG, "Input stream was closed");
                } else {
                    LogUtils.error(TAG, "An error occurred during reading from input stream", e);
                }
            } finally {
                // Runs after end of stream and after read errors alike, so isSocketConnected sees
                // the link as ended.
                stopped = true;
            }
        }
    }

    /**
     * Closes a {@link Closeable} in a quiet way
     *
     * @param socket - the closeable to close quietly
     * */
    private void closeQuietly(Closeable socket) {
        if ( socket != null ) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.error(TAG, "Unable to close the closeable properly", e);
            }
        }
    }

    private void stopReceiver(MessageReceiver receiver) {
        if ( receiver != null ) {
            receiver.shutdown();
        }
    }

    private void closeSocket(Socket socket) {
        if ( socket != null ) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.error(TAG, "Unable to close the socket properly", e);
            }
        }
    }

    private boolean isSocketConnected() {
        // A stopped receiver means the link ended; it is reopened only after its queued frames
        // are polled, since reopening drops them.
        return socket != null && socket.isConnected() && messageReceiver != null
                && (!messageReceiver.stopped || !messageReceiver.messages.isEmpty());
    }

    /**
     * Stops the receiver before closing the socket and streams, then clears the fields under this
     * object's lock, the same lock held by close, registerTask and isConnected.
     */
    private void closeAll() {
        LogUtils.debug(TAG, "Closing streams, threads and sockets");

        // Must be set before the receiver's stream is closed, so the IOException this causes is
        // logged as an expected close.
        closing.set(true);

        stopReceiver(messageReceiver);
        closeSocket(socket);
        closeQuietly(inputStream);
        closeQuietly(outputStream);

        synchronized (this) {
            messageReceiver = null;
            socket = null;

            inputStream = null;
            outputStream = null;
        }
    }

    private void openSocket() throws IOException {
        // Releases any previous receiver and socket; this also sets closing, so the flag is
        // cleared again before the new receiver starts.
        closeAll();

        closing.set(false);

        LogUtils.debug(TAG, "Opening socket to 127.0.0.1:12001");

        InetSocketAddress remoteAddr = new InetSocketAddress("127.0.0.1", 12001);

        socket = new Socket();
        // Connects to the bridge port set up by onServiceReady; fails with an IOException after 5000 ms.
        socket.connect(remoteAddr, 5000);

        if ( !socket.isConnected() ) {
            throw new IOException("Socket not connected");
        }

        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        // Each connection gets a new receiver sharing the closing flag, so a later closeAll can
        // mark its read failure as expected.
        messageReceiver = new MessageReceiver(inputStream, closing);
        messageReceiver.start();
    }

    @Override
    public ReceivedMessage receiveMessage(TerminalAsyncTask caller) {
        // Non-blocking: returns null when nothing is queued. A receiver must already exist, and
        // one is created by the first successful sendData.
        return messageReceiver.pollMessage();
    }

    @Override
    public boolean activateDevice(ActivateDeviceRequest activateDeviceRequest, ExternalDevicesEnum deviceToActivate) {
        // Companion activation goes through IcmpDevice with the PclService and the requested
        // device's address; the socket plays no part.
        return IcmpDevice.getInstance().activateCompanion(service, activateDeviceRequest.device.getAddress());
    }

    @Override
    public boolean sendData(byte[] data, int[] actualWritten) {
        boolean success = false;

        try {
            // The socket is opened lazily on the first send, so onServiceReady must have added the bridge
            // before this.
            if ( !isSocketConnected() ) {
                openSocket();
            }

            outputStream.write(data);
            success = true;
        } catch (IOException e) {
            LogUtils.error(TAG, "Cannot send message "+ WnspUtils.bytesToHex(data), e);
            // Closing the socket makes the receiver's read fail and stop, so once its queue is
            // drained isSocketConnected returns false and the next send reconnects.
            closeSocket(socket);
        }

        return success;
    }

    @Override
    public synchronized void registerTask(TerminalAsyncTask terminalTask) {
        // Inserted at the front, so the most recent registration comes first.
        messageQueueLocks.add(0, terminalTask);
        LogUtils.verbose(TAG, "Adding '" + terminalTask + "' to messageQueueLocks");
    }

    @Override
    public void clearMessages() {
        if (messageReceiver != null) {
            synchronized (messageReceiver.messages) {
                messageReceiver.messages.clear();
            }
        }
    }

    @Override
    public void unregisterTask(TerminalAsyncTask terminalTask) {
        messageQueueLocks.remove(terminalTask);
        LogUtils.verbose(TAG, "Removing '" + terminalTask + "' from messageQueueLocks");
    }

    @Override
    public synchronized boolean isConnected() {
        // True when no receiver exists or its queue holds no frames, so pending received frames
        // make it report false.
        return messageReceiver == null || messageReceiver.messages.isEmpty();
    }

    @Override
    public boolean isActive() {
        if (!bridgeAdded) {
            LogUtils.warn(TAG, "Bridge for communication with the iCMP has not been added yet.");
        }
        return bridgeAdded;
    }

    @Override
    public void disconnect() {
        closeAll();
        // Clearing the task list lets a later close shut a connection that is opened after this.
        messageQueueLocks.clear();
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onServiceReady() {
        int returnValue = service.addDynamicBridge(12001, 0);
        LogUtils.verbose(TAG, "add dynamic bridge for communication with the iCMP. Returned value=" +
                returnValue);
        if (returnValue != 0){
            String description = describeBridgeError(returnValue);
            LogUtils.warn(TAG, "Returned value is not 0. It means '" + description + "'");
        }
        // Set whatever the returned code, so after this runs isActive reports true even for a code
        // such as -2.
        bridgeAdded = true;
    }

    @Override
    public void close() {
        LogUtils.verbose(TAG, "onCommunicationFinished");
        synchronized (this) {
            // The link is torn down only when no task is registered; otherwise it stays open for
            // those tasks.
            if (messageQueueLocks.isEmpty()) {
                closeAll();
            }
        }
    }

    @Override
    public String toString() {
        return TAG + " with [" + service + "]";
    }
}
