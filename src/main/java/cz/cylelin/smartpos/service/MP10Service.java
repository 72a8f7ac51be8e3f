package cz.cylelin.smartpos.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.ReceivedMessage;
import cz.cylelin.smartpos.model.wnsp.message.MessageAck;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.wnsp.WnspFactory;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MP10Service extends Service {

    final static String logTag = LogUtils.getPaddedTag(MP10Service.class);

    volatile boolean started;

    /**
     * Connection state: 0 = none, 1 = idle, 2 = connecting, 3 = connected
     */
    volatile int state;

    /**
     * This UUID is passed to createRfcommSocketToServiceRecord for the SPP connection.
     */
    static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Address of the current device
     */
    String deviceAddress;

    /**
     * Type of the current device
     */
    ExternalDevicesEnum deviceType;

    private static final String addressPrefKey = MP10Service.class.getPackage().getName() + ".preference_mp10_device_address";

    private static final String typePrefKey = MP10Service.class.getPackage().getName() + ".preference_mp10_device_type";

    /**
     * Thread running the communication with terminal.
     */
    private final TerminalThread terminalThread = new TerminalThread();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Observable for incoming messages
     */
    private final Observable observable = new ObservableImpl();

    /**
     * Queue for incoming messages
     */
    private final List<ReceivedMessage> messageQueue = new ArrayList<ReceivedMessage>();

    /**
     * synchronized setting of state
     *
     * @param state
     */
    private synchronized void setState(final int state) {
        // setState() shares the service lock with stop(), connect(), destroy() and isConnected().
        LogUtils.debug(logTag, "setState() " + this.state + " -> " + state);
        this.state = state;

        // Notify listeners about the new state
        SmartPosBus.getBus().post(new TerminalStateChanged(deviceType, state == 3));
    }


    private static class ConnectException extends IOException {
        public ConnectException(final IOException e) {
            super(e);
        }
    }

    private static class CommunicationException extends IOException {
        public CommunicationException(final IOException e) {
            super(e);
        }
    }

    /**
     * Connects to the terminal over an RFCOMM socket. When the socket is already connected,
     * calling connect() is skipped.
     */
    private class TerminalConnector implements Closeable {
        private final BluetoothDevice device;

        private final BluetoothSocket socket;

        private final AtomicBoolean closed = new AtomicBoolean(false);

        public TerminalConnector(final BluetoothDevice device) throws ConnectException {
            super();
            this.device = device;
            BluetoothSocket tmp = null;
            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
                // The socket is created here but not connected. connect() does that.
                tmp = device.createRfcommSocketToServiceRecord(sppUuid);
            } catch (IOException e) {
                LogUtils.errorMessage(logTag, "Socket Type: SPP create() failed for device '" + device + "'");
                throw new ConnectException(e);
            }
            socket = tmp;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean isDisconnected() {
            // isConnected() since API 14
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !socket.isConnected();
        }

        public void connect() throws ConnectException {
            LogUtils.debug(logTag, "TerminalConnector tries to connect to terminal '" + device + "', SocketType: SPP");

            // Cancel discovery because it will slow down the connection
            bluetoothAdapter.cancelDiscovery();

            // Make a connection to the BluetoothSocket

            if (isDisconnected()) {
                LogUtils.debug(logTag, "TerminalConnector is trying to connect to " + device.getAddress() + " using socket " + socket);

                try {
                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    socket.connect();

                } catch (IOException e) {
                    throw new ConnectException(e);
                }
                return;
            }
            LogUtils.debug(logTag, "Socket is already connected, skipping calling connect()");

        }

        public BluetoothSocket getSocket() {
            if (socket == null) {
                // The socket field is final and assigned in the constructor, so this check never
                // fails once construction has succeeded.
                throw new IllegalStateException("mmSocket is null");
            }
            return socket;
        }

        @Override
        public void close() {
            // getAndSet makes close() idempotent, so only the first call closes the socket.
            if (!closed.getAndSet(true)) {
                LogUtils.debug(logTag, "TerminalConnector(@" + Integer.toHexString(System.identityHashCode(this)) + ") close(). Device '" + socket.getRemoteDevice() + "'");
                closeSocket(socket);
            }
        }
    }

    /**
     * Class to exchange messages between Android device and terminal using the socket.
     * It provides method to send message to terminal and loop to receive and process incoming messages.
     * It also provides the socket for the terminal
     */
    private class TerminalMessenger implements Closeable {

        private final BluetoothSocket socket;

        private final InputStream input;

        private final OutputStream output;

        private final AtomicBoolean closed = new AtomicBoolean(false);

        public TerminalMessenger(final BluetoothSocket socket) throws CommunicationException {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                LogUtils.error(logTag, "Cannot obtain streams from socket " + socket + " (device '" + socket.getRemoteDevice() + "'", e);
                throw new CommunicationException(e);
            }

            input = tmpIn;
            output = tmpOut;
            this.socket = socket;
        }


        public void readLoop() throws CommunicationException {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            byte[] buffer = new byte[512];
            int bytes;

            LogUtils.debug(logTag, "Starting receiving incoming messages from device '" + socket.getRemoteDevice() + "'");
            // Keep listening to the InputStream while connected
            // Read from the InputStream

            while (!closed.get()) {
                try {
                    bytes = input.read(buffer);
                    if (bytes >= 0) {
                        baos.write(buffer, 0, bytes);

                        // Whole frames are queued; a started frame stays in baos for the next read.
                        byte[] pending = baos.toByteArray();
                        List<byte[]> frames = new ArrayList<byte[]>();
                        int rest = WnspUtils.splitFrames(pending, frames);
                        for (byte[] packetBytes : frames) {
                            LogUtils.debug(logTag, deviceType + " ==> Android :: Message (" + packetBytes.length + " bytes) received from terminal. Message " + WnspUtils.bytesToHex(packetBytes));
                            enqueueMessage(new ReceivedMessage(packetBytes));
                        }
                        baos.reset();
                        baos.write(pending, rest, pending.length - rest);

                    } else {
                        // A negative read means end of stream. Throwing here ends readLoop, and
                        // run() then closes the connection and reconnects.
                        final String msg = "stream for device '" + socket.getRemoteDevice() + "' is closed (read returned negative value). Cancelling Receiving from terminal";
                        LogUtils.debug(logTag, msg);

                        String expMsg = msg;
                        throw new CommunicationException(new IOException(expMsg));
                    }
                } catch (IOException e) {
                    LogUtils.error(logTag, "==> Receiving from terminal '" + socket.getRemoteDevice() + "' finished with exception", e);
                    // Every I/O failure is wrapped as CommunicationException, so run() tells read
                    // failures apart from connect failures.
                    throw new CommunicationException(e);
                }
            }
        }

        /**
         * Writes the message to the terminal.
         *
         * @param buffer  The bytes to write
         * @param outCode receives the number of written bytes or -1 on failure
         * @return {@code true} if the message was successfully send. Otherwise {@code false}
         */
        public boolean write(final byte[] buffer, final int[] outCode) {
            if (closed.get()) {
                return false;
            }

            boolean success = false;
            try {
                output.write(buffer);
                output.flush();
                // outCode must have at least one element. It receives the byte count, or -1 on an
                // I/O error. It is left untouched when the messenger is already closed.
                outCode[0] = buffer.length;
                LogUtils.debug(logTag, "Android ==> " + deviceType + " :: writing message to terminal. Message " + WnspUtils.bytesToHex(buffer));

                success = true;
            } catch (IOException e) {
                outCode[0] = -1;
                LogUtils.error(logTag, "Exception during write", e);
            }

            return success;
        }


        @Override
        public void close() {
            if (!closed.getAndSet(true)) {
                LogUtils.debug(logTag, "TerminalMessenger(@" + Integer.toHexString(System.identityHashCode(this)) + ") close(). Device '" + socket.getRemoteDevice() + "'");
                closeWithTimeout(input);
                closeWithTimeout(output);
            }
        }
    }

    /**
     * Closes the socket in a separate thread and waits until closing is done.
     *
     * @param socket socket to close.
     */
    private void closeSocket(final BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        final AtomicBoolean done = new AtomicBoolean(false);

        // close() is run on a helper thread, and the caller waits on done until that thread
        // finishes. The helper always sleeps 1 s after closing, whether or not close succeeded, so
        // every close takes at least 1 s.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.close();
                } catch (Exception e) {
                    LogUtils.error(logTag, "close() of socket " + socket + " failed", e);
                } finally {
                    SystemClock.sleep(1000);
                    synchronized (done) {
                        done.set(true);
                        done.notify();
                    }
                }
            }
        });
        t.start();

        synchronized (done) {
            while (!done.get()) {
                try {
                    // Interrupts are swallowed on purpose. The caller never returns before closing
                    // has finished.
                    done.wait();
                } catch (InterruptedException e) {
                    // keep waiting until closing is done
                }
            }
        }
        LogUtils.verbose(logTag, "closing socket '" + socket + "' done");
    }

    /**
     * Closes the closeable in a separate thread and waits until closing is done.
     *
     * @param closeable closeable to close.
     */
    private void closeWithTimeout(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        final AtomicBoolean done = new AtomicBoolean(false);

        // This works the same as closeSocket() and takes at least 1 s per call. close() on a
        // messenger closes two streams, so it blocks for at least 2 s.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    closeable.close();
                } catch (Exception e) {
                    LogUtils.error(logTag, "close() of closeable " + closeable + " failed", e);
                } finally {
                    SystemClock.sleep(1000);
                    synchronized (done) {
                        done.set(true);
                        done.notify();
                    }
                }
            }
        });
        t.start();

        synchronized (done) {
            while (!done.get()) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    // keep waiting until closing is done
                }
            }
        }
        LogUtils.verbose(logTag, "closing Closeable '" + closeable + "' done");
    }

    /**
     * Handles the communication with terminal. This class manages the thread for connecting to terminal,
     * the messenger from/to terminal and it has the device address
     */
    private class TerminalThread extends Thread {

        private final AtomicReference<BluetoothDevice> device = new AtomicReference<BluetoothDevice>();

        private final AtomicReference<TerminalConnector> connector = new AtomicReference<TerminalConnector>();

        private final AtomicReference<TerminalMessenger> messenger = new AtomicReference<TerminalMessenger>();

        private final AtomicBoolean sleeping = new AtomicBoolean(false);

        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        public TerminalThread() {
            super();
            LogUtils.debug(logTag, "creating TerminalThread");
        }


        public void stopThread() {
            // This only closes the connection once per sleep period. run() closes anything left
            // over and then waits on the flag until setDevice() wakes it.
            if (!sleeping.getAndSet(true)) {
                LogUtils.debug(logTag, deviceType + " ==> terminalThread stopThread()");
                closeConnection();
            }
        }

        public void setDevice(final BluetoothDevice device) {
            synchronized (sleeping) {
                final BluetoothDevice oldDevice = this.device.get();
                this.device.set(device);
                // Only a different device drops the current link. Setting the same device again
                // just wakes the thread.
                if ((oldDevice != null) && (!oldDevice.equals(device))) {
                    LogUtils.debug(logTag, "Changing device from '" + oldDevice + "' to '" + device + "'");
                    closeConnection();
                } else {
                    LogUtils.debug(logTag, "Setting device to '" + device + "'");
                }
                // Clearing the flag and notifying wakes run() from either of its waits, the sleep
                // wait or the no-device wait.
                sleeping.set(false);
                sleeping.notifyAll();
            }
        }

        public boolean sendMessage(final byte[] message, final int[] outCode) {
            final TerminalMessenger messenger = this.messenger.get();
            return messenger != null && messenger.write(message, outCode);
        }

        public BluetoothDevice getDevice() {
            return device.get();
        }

        /**
         * Call this to terminate this thread. This method shall be called when service finish it's work.
         */
        public void destroyThread() {
            // The connection is closed first so readLoop returns. The notify then frees run() if
            // it is waiting, and the loop exits on the destroyed flag.
            if (!destroyed.getAndSet(true)) {
                LogUtils.debug(logTag, deviceType + " ==> terminalThread destroy()");
                closeConnection();
                synchronized (sleeping) {
                    sleeping.set(false);
                    sleeping.notifyAll();
                }
            }
        }

        void closeConnection() {
            final TerminalMessenger messenger;
            final TerminalConnector connector;
            synchronized (sleeping) {
                // The references are taken and cleared under the lock, so each messenger and
                // connector is closed by only one caller. The slow closing itself runs outside the
                // lock, so setDevice() is not blocked for seconds.
                messenger = this.messenger.getAndSet(null);
                connector = this.connector.getAndSet(null);
            }
            // The messenger streams are closed before the connector's socket.
            closeWithTimeout(messenger);
            closeWithTimeout(connector);
        }


        @Override
        public void run() {
            // Each pass tears down the previous connection, waits for a device or a wake-up,
            // connects, and then blocks in readLoop until the link fails. After that it pauses 1.5
            // s and starts over, until destroyThread() is called.
            while (!destroyed.get()) {
                closeConnection();
                BluetoothDevice target;
                TerminalConnector connector;
                TerminalMessenger messenger;

                try {
                    // After stopThread() this waits for setDevice() or destroyThread() to notify.
                    // The flag is checked under the lock, so a notify cannot slip in before wait().
                    synchronized (sleeping) {
                        // wait until we shall do something
                        if (sleeping.get()) {
                            try {
                                LogUtils.debug(logTag, "Sleep flag set to true. Wait for waking up");
                                sleeping.wait();
                            } catch (InterruptedException e) {
                                LogUtils.warn(logTag, "InterruptedException thrown when sleeping");
                            }
                        }
                    }
                    // wait until we have device specified
                    synchronized (sleeping) {
                        if (destroyed.get()) {
                            continue;
                        }
                        target = this.device.get();
                        if (target == null) {
                            try {
                                LogUtils.debug(logTag, "No device specified. Blocking this thread until device will be set");
                                sleeping.wait();
                            } catch (InterruptedException e) {
                                LogUtils.warn(logTag, "InterruptedException thrown when waiting for device");
                            }
                            // Go back to the loop top so the destroyed flag and the sleeping flag
                            // are checked again after waking.
                            continue;
                        }
                        connector = new TerminalConnector(target);
                        this.connector.set(connector);
                    }
                    setState(2);

                    // Connecting to terminal
                    connector.connect();
                    // MP200: send an ack first, then connect again with a new socket
                    if (deviceType == ExternalDevicesEnum.MP200) {
                        sendAck(connector);

                        synchronized (sleeping) {
                            // If setDevice() switched to another device while the ACK was in
                            // progress, this attempt is dropped with ConnectException. The loop
                            // then restarts with the new device.
                            if (!target.equals(this.device.get())) {
                                throw new ConnectException(new IOException("Device has been changed during connection from '" + target + "' to '" + this.device.get() + "'"));
                            }
                            connector = new TerminalConnector(target);
                            this.connector.set(connector);
                        }
                        connector.connect();

                    }

                    // Connected. Starting receiving and sending messages from/to terminal
                    LogUtils.debug(logTag, "Connector just finished connecting to '" + target + "'");
                    synchronized (sleeping) {
                        messenger = new TerminalMessenger(connector.getSocket());
                        this.messenger.set(messenger);
                    }
                    // State 3 is set only after the messenger is published, so send() never finds
                    // the connected state without a messenger to write to.
                    setState(3);
                    messenger.readLoop();

                } catch (ConnectException e) {
                    LogUtils.errorMessage(logTag, "An exception thrown during connecting to '" + device + "' because " + e.getMessage());
                } catch (CommunicationException e) {
                    LogUtils.error(logTag, "An exception thrown during communication with'" + device + "'", e);
                } finally {
                    // State 0 means stop() or destroy() set it. Leaving it untouched keeps the
                    // stopped state from being reported as idle.
                    if (state != 0) {

                        setState(1);
                    }
                    closeConnection();

                    // wait before trying to reconnect
                    SystemClock.sleep(1500);
                }
            }
        }

        /**
         * Sends ack to the terminal, waits and then closes the connector (only in case of MP200).
         *
         * @param connector {@link MP10Service.TerminalConnector}
         * @throws ConnectException
         */
        private void sendAck(TerminalConnector connector) throws ConnectException {
            try {
                MessageAck messageAck = new MessageAck();
                byte[] requestBytes = WnspUtils.toBytes(WnspFactory.serialize(messageAck));
                OutputStream socketOutput;
                try {

                    socketOutput = connector.getSocket().getOutputStream();
                    socketOutput.write(requestBytes);
                } catch (IOException e) {
                    throw new ConnectException(e);
                }

                // wait a moment, and then close connection
                SystemClock.sleep(1500);
                closeWithTimeout(connector);
                SystemClock.sleep(500);
            } catch (WnspException e) {
                LogUtils.debug(logTag, "Failed to send ack to the device", e);
            }
        }

        @Override
        public String toString() {
            String temp = "";
            if (sleeping.get()) {
                temp += "Sleeping ";
            }
            if (destroyed.get()) {
                temp += "Closed ";
            }
            temp += this.getClass().getSimpleName() + " with device '" + device.get() + "'";
            temp += ", connector '" + connector.get() + "'";
            temp += ", messenger '" + messenger.get() + "'";
            return temp;
        }
    }

    @Override
    public IBinder onBind(final Intent arg0) {
        return binder;
    }

    private final IBinder binder = new LocalBinder(this);

    /**
     * Service LocalBinder for local calls from activities
     */
    public static class LocalBinder extends Binder {

        final MP10Service service;

        public LocalBinder(final MP10Service service) {
            super();
            this.service = service;
        }

        public MP10Service getService() {
            return service;
        }
    }

    /**
     * Důležitý receiver - zaznamená ztrátu bondingu a případně nastartuje službu při opětovném připojení.
     */
    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();

    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Turning off, off and turning on all stop the connection. Only STATE_ON restarts
                // it, and only while the service has not been marked stopped or destroyed.
                final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                LogUtils.debug(logTag, "BluetoothReceiver got message " + BluetoothAdapter.ACTION_STATE_CHANGED + " with state " + bluetoothState);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_TURNING_ON:
                        stop();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (started) {
                            scheduleStart();
                        } else {
                            LogUtils.debug(logTag, "The service is destroyed. Do nothing");
                        }
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Bonding status has been changed
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    final String address = device.getAddress();

                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    LogUtils.debug(logTag, "BluetoothReceiver got message " + BluetoothDevice.ACTION_BOND_STATE_CHANGED + " with device " + address + " and bond state " + bondState);
                    // Only bond changes for the saved device address matter. Losing the bond stops
                    // the connection, and bonding again restarts it.
                    if ((bondState != BluetoothDevice.BOND_BONDED) && (address.equals(deviceAddress))) {
                        LogUtils.debug(logTag, "Current device " + deviceAddress + " was unpaired. This service may not run anymore \u2192 stopping");
                        stop();
                    } else if ((bondState == BluetoothDevice.BOND_BONDED) && (address.equals(deviceAddress))) {
                        if (started) {
                            LogUtils.debug(logTag, "Current device " + deviceAddress + " was paired. This service will be started");
                            scheduleStart();
                        } else {
                            LogUtils.debug(logTag, "The service is destroyed. Do nothing");
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without an adapter, started stays false, so scheduleStart() and connect() do nothing.
        started = bluetoothAdapter != null;
        if (bluetoothAdapter == null) {
            LogUtils.warn(logTag, "No bluetooth adapter found. This service is useless without BT");
        }
        state = 0;
        deviceAddress = loadSavedAddress();
        deviceType = loadSavedType();

        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // to get notified about lost pairing
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
        // start thread for our loop
        LogUtils.debug(logTag, "starting terminalThread");
        terminalThread.start();
        // The thread is started before the first start is scheduled. The thread then waits until
        // startRunnable hands it a device.
        scheduleStart();
    }

    /**
     * Starts connecting to the last set device.
     */
    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug(logTag, "start called when state=" + state);
            // startRunnable runs on the main looper. It resets the state to idle before trying to
            // connect to the saved device.
            setState(1);
            // checkBluetoothAddress rejects a null address, so a fresh install with nothing saved
            // does not connect.
            if (bluetoothAdapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                connect(device, deviceType);

            } else {
                LogUtils.debugFormat(logTag, "Bluetooth is turned off (BT state=%d) or no current device address ('%s') set. Connect will be started after bluetooth will turn on or after calling connect().", bluetoothAdapter.getState(), deviceAddress);
            }
        }
    };

    /**
     * Schedules (re) starting of reading the events from the device.
     */
    final void scheduleStart() {
        if (!started) {
            LogUtils.debug(logTag, "Start called when service is stopped. Do nothing");
            return;
        }
        // Removing any pending run first means repeated calls collapse into a single start.
        handler.removeCallbacks(startRunnable);
        handler.post(startRunnable);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Returns saved MAC address of current device or {@code null} if no address was found.
     *
     * @return MAC address of current device
     */
    private String loadSavedAddress() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getString(addressPrefKey, null);
    }

    /**
     * Returns saved type of current device or {@link ExternalDevicesEnum#MP10} if no known type was saved.
     *
     * @return type of current device
     */
    private ExternalDevicesEnum loadSavedType() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String typeName = preferences.getString(typePrefKey, null);
        if (typeName != null) {
            try {
                return ExternalDevicesEnum.valueOf(typeName);
            } catch (IllegalArgumentException e) {
                LogUtils.warn(logTag, "No type with name '" + typeName + "' found. Returning MP10");
            }
        } else {
            LogUtils.warn(logTag, "No type saved. Returning MP10");
        }
        // Both a missing type and an unknown saved name fall back to MP10.
        return ExternalDevicesEnum.MP10;
    }

    /**
     * Saves the bluetooth device information
     *
     * @param address
     * @param type
     */
    private void saveDevice(final String address, final ExternalDevicesEnum type) {
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = preferences.edit();
        LogUtils.debug(logTag, "Setting current deviceType to '" + type + "' and address to '" + address + "'");
        edit.putString(addressPrefKey, address);
        edit.putString(typePrefKey, type.name());
        // apply() writes asynchronously. The in-memory fields are already updated by the caller.
        edit.apply();
    }

    @Override
    public void onDestroy() {
        started = false;
        // started is cleared before destroying, so receiver callbacks and pending starts do
        // nothing afterwards.
        unregisterReceiver(bluetoothReceiver);
        destroy();
    }

    /**
     * Always reports a change, so every notifyObservers() call reaches the observers.
     */
    private static class ObservableImpl extends Observable {
        /**
         * The java.util.Observable change flag is never set here, so without this override
         * notifyObservers() would not reach anyone.
         */
        @Override
        public boolean hasChanged() {
            return true;
        }
    }

    /**
     * Enqueues the incoming message from the terminal.
     *
     * @param message incomming message from the terminal.
     */
    public void enqueueMessage(final ReceivedMessage message) {
        synchronized (messageQueue) {
            messageQueue.add(message);
        }
        // Observers are notified outside the queue lock, so they may call pollMessage() from
        // update() without deadlock. Notification runs on the reading thread.
        observable.notifyObservers();
    }

    /**
     * Registers the observer to the service. The observer will be notified (using
     * {@link Observer#update(Observable, Object)}
     * when the message will arrive from the terminal. It is up to the caller, to get the
     * message from the service (using {@link MP10Service#pollMessage()}.
     * <p/>
     * The method can be called in any order (before, after the service will be started, when service runs or after stopping).
     *
     * @param observer {@link Observer}
     */
    public void addObserver(final Observer observer) {
        LogUtils.verbose(logTag, "Registering '" + observer + " to observable. Observer will be notified after message from the terminal arrives.");
        observable.addObserver(observer);
    }

    /**
     * Returns {@code true} when there is a connection to terminal. It means, that the communication
     * (receiving and sending messages) is running.
     *
     * @return {@code true} when there is a connection to terminal, otherwise {@code false}
     */
    public synchronized boolean isConnected() {
        return state == 3;
    }

    /**
     * Marks the service as stopped, so it does not start connecting anymore.
     */
    public void markStopped() {
        // This only blocks future starts. A connection that is already running keeps going until
        // stop() or destroy() is called.
        started = false;
    }

    /**
     * Stops the communication with the terminal. The last set device is kept, so starting again
     * connects to the same device as before.
     */
    public synchronized void stop() {
        LogUtils.debug(logTag, "Stop called. Stopping running thread " + terminalThread);
        // State 0 is set before the thread stops, so run()'s finally block keeps it instead of
        // resetting it to idle.
        setState(0);
        terminalThread.stopThread();
    }

    /**
     * Connects to the specific terminal. This method has to be called prior to
     * sending messages to the terminal. It does nothing when the service is stopped.
     *
     * @param device     bluetooth device
     * @param deviceType type of the device to which we connect
     * @return {@code true} if the device is already connected or connecting was started
     * (the bluetooth adapter is enabled and the device seems to be paired), otherwise {@code false}.
     */
    public synchronized boolean connect(final BluetoothDevice device, final ExternalDevicesEnum deviceType) {
        boolean success = false;

        if (!started) {
            LogUtils.debug(logTag, "Connect to '" + device + "' called when service is stopped. Do nothing");
            return success;
        }

        LogUtils.debug(logTag, "Connecting to '" + deviceType + "' with MAC '" + device + "' when state is '" + state + "' and terminalThread='" + terminalThread + "'");
        // Save the new MAC address and type
        if (!device.getAddress().equals(this.deviceAddress) || this.deviceType != deviceType) {
            this.deviceAddress = device.getAddress();
            this.deviceType = deviceType;
            saveDevice(deviceAddress, deviceType);
        }

        // Connecting again to the device already in use does not reconnect. It only broadcasts the
        // connected state again.
        if ((this.state == 3) && device.equals(terminalThread.getDevice())) {
            // Already connected to this device, only announce the state again.
            setState(3);
            return true;
        }

        // when the bluetooth adapter is disabled or the device was just unpaired, the connection shall not connect to set device
        if (bluetoothAdapter.isEnabled() && isBonded(device)) {
            success = true;
            terminalThread.setDevice(device);
        }
        return success;
    }

    /**
     * Checks, if the device is paired. When no info about paired devices found, it returns {@code true}.
     *
     * @param device device to be checked
     * @return {@code true} if the device is paired to this android device, otherwise {@code false}
     */
    private boolean isBonded(final BluetoothDevice device) {
        final Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // When the bonded set is unavailable, the device is assumed bonded, so connecting is still
        // tried.
        if (bondedDevices == null) {
            // we have no idea
            return true;
        }
        return bondedDevices.contains(device);
    }

    /**
     * Send a message to the terminal. When not connected, the message will be not send.
     *
     * @param buffer message in bytes
     * @return {@code true} message successfully send, otherwise {@code false}
     */
    public boolean send(final byte[] buffer, final int[] outCode) {
        // send() does not wait for a connection. Bytes sent before the state reaches 3 are
        // dropped, and false is returned.
        if (!isConnected()) {
            return false;
        }
        return terminalThread.sendMessage(buffer, outCode);
    }

    /**
     * Deletes the observer
     *
     * @param observer
     */
    public void removeObserver(final Observer observer) {
        LogUtils.verbose(logTag, "Removing '" + observer + " to observable. Observer will not be notified about incoming messages anymore.");
        observable.deleteObserver(observer);
    }

    /**
     * Stops communication with terminal and terminates the communication thread. After calling this method,
     * the service won't connect any more to the terminal. It is called when the service is destroyed.
     */
    public synchronized void destroy() {
        LogUtils.debug(logTag, "Destroy called. Stopping running thread " + terminalThread);
        setState(0);
        terminalThread.destroyThread();
    }

    /**
     * Returns received message or {@code null} when no new messages arrived.
     *
     * @return received message or {@code null} when no new messages arrived.
     */
    public ReceivedMessage pollMessage() {
        synchronized (messageQueue) {
            final ReceivedMessage message;
            if (messageQueue.isEmpty()) {
                message = null;
            } else {
                // Messages come out in arrival order, and each one is handed out only once.
                message = messageQueue.remove(0);
            }
            return message;
        }
    }

    /**
     * CLears all received messages from message queue.
     */
    public void clearMessages() {
        synchronized (messageQueue) {
            messageQueue.clear();
        }
    }

    /**
     * Returns {@code true} when there are no messages in the queue (so no message received)
     *
     * @return {@code true} no messages are in the queue, otherwise {@code false}
     */
    public boolean isQueueEmpty() {
        synchronized (messageQueue) {
            return messageQueue.isEmpty();
        }
    }
}
