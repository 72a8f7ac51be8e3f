/*
 * Builds the service intents, terminal communication adapters and transaction tasks used to talk
 * to external payment terminals. Forwarded devices get an MP10Adapter straight from the bound
 * service. A bound PclService has its adapter chosen from a saved preference or, when none is
 * usable, by a one-off connection test run by IcmpConnectedReceiver. That test waits for the iCMP
 * device to report connected, with a 20 s timeout on the main looper, then polls an IcmpAdapter
 * and sends one transaction request to see whether the socket path answers. Both the stored choice
 * and the test result arrive as a Communication event on SmartPosBus, not as a return value, and
 * the static connectedReceiver field, guarded by the TerminalFactory class lock, keeps at most one
 * test running.
 */
package cz.cylelin.smartpos.service.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.alnolix.pclservice.PclService;
import com.squareup.otto.Subscribe;

import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.model.wnsp.fid.FidEnums;
import cz.cylelin.smartpos.model.wnsp.fid.NumericFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionType;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionTypeFid;
import cz.cylelin.smartpos.model.wnsp.message.MessageTransactionRequest;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;
import cz.cylelin.smartpos.service.DeviceStateChanged;
import cz.cylelin.smartpos.service.ForwardedTerminalCommunication;
import cz.cylelin.smartpos.service.MP10Service;
import cz.cylelin.smartpos.service.TerminalCommunication;
import cz.cylelin.smartpos.task.DirectTerminalAsyncTask;
import cz.cylelin.smartpos.task.ForwardedTerminalAsyncTask;
import cz.cylelin.smartpos.task.PmgHostSender;
import cz.cylelin.smartpos.task.TerminalAsyncTask;
import cz.cylelin.smartpos.util.LogUtils;

public class TerminalFactory {

    static final String logTag = LogUtils.getTag(TerminalFactory.class);


    /**
     * Creates the service intent for the given device.
     */
    public static Intent createDeviceIntent(Context context, ExternalDevicesEnum ede) {
        Intent intent;
        // ICMP maps to PclService with extras naming this package and a pairing file. MP10 and
        // MP200 share MP10Service. Any other device value throws IllegalArgumentException, so
        // callers may pass only these three.
        switch (ede) {
            case ICMP:
                intent = new Intent(context.getApplicationContext(), PclService.class);
                intent.putExtra("PACKAGE_NAME", context.getPackageName());
                intent.putExtra("FILE_NAME", "pairing_addr.txt");
                break;
            case MP10:
            case MP200:
                intent = new Intent(context.getApplicationContext(), MP10Service.class);
                break;
            default:
                throw new IllegalArgumentException("Cannot create intent for device " + ede);
        }
        return intent;
    }

    /**
     * Only a binder from MP10Service is accepted. It is cast to MP10Service.LocalBinder, and the
     * service it returns is wrapped together with the PmgHostSender task in an MP10Adapter. Any
     * other component name throws IllegalArgumentException.
     */
    public static TerminalCommunication createForwardedCommunication(ComponentName name, IBinder binder, PmgHostSender task) {
        final String className = name.getClassName();
        if (MP10Service.class.getName().equals(className)) {
            MP10Service.LocalBinder b = (MP10Service.LocalBinder) binder;
            return new MP10Adapter(task, b.getService());
        } else {
            throw new IllegalArgumentException("Unsupported Forwarded Terminal ComponentName '" + name + "'");
        }
    }

    /**
     * Receiver running the connection-type test, or null when none is running. It is set only
     * inside the synchronized onDirectServiceConnected and is cleared under the same class lock.
     * It is volatile so every thread sees the latest value.
     */
    static volatile IcmpConnectedReceiver connectedReceiver;
    /**
     * Shared main-looper handler that carries the wait-for-connection timeout and runs the test
     * transaction on the main thread.
     */
    static final Handler mainHandler = new IcmpTimeoutHandler();

    /**
     * Always returns null, because the adapter for a PclService binding is posted on SmartPosBus
     * as a Communication event. That happens at once from the stored preference, or later from the
     * connection test. Because the method is synchronized on the class, a second call while a test
     * is pending only logs a warning and starts nothing. Components other than PclService throw
     * IllegalArgumentException.
     */
    public synchronized static TerminalCommunication onDirectServiceConnected(Context context, ComponentName name, IBinder binder) {
        final String className = name.getClassName();
        if (PclService.class.getName().equals(className)) {
            if(connectedReceiver != null) {
                LogUtils.warn(logTag, "Another receiver is trying to determine communication type." );
            } else {
                PclService service = ((PclService.LocalBinder)binder).getService();
                // The saved value is compared with the same strings used as
                // Communication.adapterType. A missing key yields the empty default, and that,
                // like an unrecognised value, leads to a fresh test.
                String adapterType = PreferenceManager.getDefaultSharedPreferences(context).getString("__TTS_ICMP_active__", "");
                LogUtils.debug(logTag,  "Saved communication layer for the iCMP '" + adapterType + "'");
                if(adapterType == null || adapterType.isEmpty()) {
                    LogUtils.debug(logTag, "No adapter type stored. Need to determine the type of the connection (socket/sendMessage)");
                    connectedReceiver = new IcmpConnectedReceiver(service);
                } else if("icmp_send_message".equals(adapterType)) {
                    LogUtils.debug(logTag, "Adapter type '" + adapterType +"' stored. Connection between android and terminal will be provided using SendMessage");
                    SmartPosBus.getBus().post(new Communication(new IcmpSendMessageAdapter(service), "icmp_send_message"));
                } else if("icmp_socket".equals(adapterType)) {
                    LogUtils.debug(logTag, "Adapter type '" + adapterType +"' stored. Connection between android and terminal will be provided using Socket");
                    SmartPosBus.getBus().post(new Communication(new IcmpAdapter(service), "icmp_socket"));
                } else { // unknown adapter type?
                    LogUtils.debug(logTag, "Stored adapter type '" + adapterType +"' not known. Need to determine the type of the connection (socket/sendMessage)");
                    connectedReceiver = new IcmpConnectedReceiver(service);
                }
            }
        } else {
            throw new IllegalArgumentException("Unsupported Direct Terminal ComponentName '" + name + "'");
        }
        return null;
    }

    /**
     * Bus event that pairs the chosen TerminalCommunication with its adapter-type string. In this
     * class that string is "icmp_socket" or "icmp_send_message".
     */
    public static class Communication {
        public final TerminalCommunication communication;
        public final String adapterType;

        public Communication(TerminalCommunication communication, String adapterType) {
            this.communication = communication;
            this.adapterType = adapterType;
        }
    }

    /**
     * Decides between the socket and SendMessage iCMP adapters. It registers on the bus in its
     * constructor so that it hears the connected-state event, and it unregisters once the test
     * starts or the timeout fires.
     */
    static class IcmpConnectedReceiver {
        final PclService service;
        /**
         * Guards startConnectionTest so that the constructor path and the bus-event path can never
         * both start a test.
         */
        private boolean testStarted = false;

        TerminalAsyncTask<?> task;
        public IcmpConnectedReceiver(PclService service) {
            this.service = service;
            SmartPosBus.getBus().register(this);
            // The current state is read after registering on the bus, so a connected event posted
            // after this check still reaches onExternalDeviceState.
            boolean icmpConnected = DeviceStateChanged.state == ExternalDeviceStateEnum.CONNECTED;
            LogUtils.debug(logTag, "New instance of IcmpConnectedReceiver is created. Current iCMP state " + ( icmpConnected ? "connected": "not connected" ));
            if(icmpConnected) {
                startConnectionTest();
            } else {
                LogUtils.debug(logTag, "iCMP not connected, wait for its connection (with 20s timeout)");
                // The message carries this receiver as obj so the timeout handler can unregister
                // it. startConnectionTest removes the message if the connection comes first.
                Message msg = mainHandler.obtainMessage(IcmpTimeoutHandler.WHAT_CHECK, this);
                mainHandler.sendMessageDelayed(msg, IcmpTimeoutHandler.TIMEOUT);
            }

        }

        private void startConnectionTest() {
            if(!testStarted) {
                testStarted = true;
                // Removes every pending WHAT_CHECK message on the shared handler, which cancels
                // the 20 s timeout before the test begins.
                mainHandler.removeMessages(IcmpTimeoutHandler.WHAT_CHECK);
                LogUtils.debug(logTag, "IcmpConnectedReceiver is doing connection test to determine type of communication layer (socket/sendMessage)");
                SmartPosBus.getBus().unregister(this);
                // The socket adapter is always tried first. It is started here, and the polling
                // thread then watches isActive.
                final TerminalCommunication communication = new IcmpAdapter(service);
                communication.onServiceReady();
                // The 20 s deadline is fixed before the thread starts, so the first 3 s sleep
                // counts against it. The adapter is checked once after 3 s and then about once a
                // second for roughly 17 s more, until it becomes active or the deadline passes.
                final long deadline = System.currentTimeMillis() + 20 * 1000;
                new Thread() {
                    @Override
                    public void run() {
                        LogUtils.debug(logTag, "We have just call onServiceReady() for IcmpAdapter. Wait for three seconds to establish the bridge.");
                        SystemClock.sleep(3000L);
                        boolean connected = communication.isActive();
                        while (!connected && System.currentTimeMillis() <= deadline) {
                            SystemClock.sleep(1000L);
                            connected = communication.isActive();
                        }

                        if (!connected) { // terminal did not connect, fall back to the socket adapter
                            LogUtils.debug(logTag, "IcmpConnectedReceiver#doTest: terminal NOT connected, sending IcmpAdapter");
                            // expose the connection to everyone
                            SmartPosBus.getBus().post(new Communication(communication, "icmp_socket"));
                            synchronized (TerminalFactory.class) {
                                // Clearing the field under the class lock lets the next
                                // onDirectServiceConnected call start a new test.
                                connectedReceiver = null;
                            }
                        } else {
                            LogUtils.debug(logTag, "IcmpConnectedReceiver#doTest: terminal connected");
                            // Once the socket is active, the test transaction is built and started
                            // from the main looper rather than from this polling thread.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Test request built from fixed fields. Only whether a reply
                                    // arrives matters, which is checked in finishTransaction.
                                    MessageTransactionRequest wnspMessage = new MessageTransactionRequest();
                                    wnspMessage.addFid(new TransactionTypeFid(TransactionType.P));
                                    wnspMessage.addFid(new NumericFid(FidEnums.A, 100));
                                    wnspMessage.addFid(new StringFid(FidEnums.J, "Lorem ipsum dolor sit amet"));
                                    wnspMessage.addFid(new NumericFid(FidEnums.w, 305006));
                                    task = new DirectTerminalAsyncTask(communication){
                                        @Override
                                        protected void finishTransaction(WnspMessage message) {
                                            // If the task received a first message over the socket
                                            // adapter, that adapter is published. Otherwise a new
                                            // IcmpSendMessageAdapter on the same PclService is
                                            // published, and the tested socket adapter is not
                                            // passed on.
                                            if(firstMessageReceived) {
                                                LogUtils.debug(logTag, "IcmpConnectedReceiver#onCommunicationFinished: messageReceived, sending IcmpAdapter");
                                                // expose the connection to everyone
                                                SmartPosBus.getBus().post(new Communication(communication, "icmp_socket"));
                                            } else {
                                                LogUtils.debug(logTag, "IcmpConnectedReceiver#onCommunicationFinished: message NOT received, sending IcmpSendMessageAdapter");
                                                // expose the connection to everyone
                                                SmartPosBus.getBus().post(new Communication(new IcmpSendMessageAdapter(IcmpConnectedReceiver.this.service), "icmp_send_message"));
                                            }
                                            // Both outcomes end by calling unregisterTerminal and
                                            // clearing connectedReceiver, which frees the slot for
                                            // another test.
                                            unregisterTerminal();
                                            synchronized (TerminalFactory.class) {
                                                connectedReceiver = null;
                                            }
                                        }

                                        @Override
                                        protected boolean isEventSendingEnabled() {
                                            // The test posts no events on the bus.
                                            return false;
                                        }
                                    };
                                    LogUtils.debugFormat(logTag, "IcmpConnectedReceiver#doTest: Starting DirectTerminalAsyncTask with %s to determine communication layer (socket/sendMessage", wnspMessage);
                                    // Runs on the executor shared by TerminalAsyncTask, with the
                                    // test request as its only parameter.
                                    task.executeOnExecutor(TerminalAsyncTask.executor, wnspMessage);
                                }
                            };
                            mainHandler.post(runnable);
                        }
                    }
                }.start();
            }
        }

        @Subscribe
        public void onExternalDeviceState(ExternalDeviceState evt) {
            LogUtils.debug(logTag, "IcmpConnectedReceiver#onExternalDeviceState: ExternalDeviceState = " + evt);
            // Only the iCMP device reaching CONNECTED starts the test. Other devices and states
            // are only logged.
            if (evt.device == ExternalDevicesEnum.ICMP && evt.state == ExternalDeviceStateEnum.CONNECTED) {
                startConnectionTest();
            }
        }

        @Subscribe
        public void onCommunicationFinished(CommunicationFinished evt) {
        }
    }

    /**
     * Its only handled message, WHAT_CHECK, ends the wait for the iCMP connection. It is built on
     * the main looper, so the timeout and the posted test runnable run on the main thread.
     */
    static class IcmpTimeoutHandler extends Handler {
        private static final long TIMEOUT = 20 * 1000;
        private static final int WHAT_CHECK = 1;

        public IcmpTimeoutHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case WHAT_CHECK:
                    LogUtils.debug(logTag, "Waiting for ICMP connection was not successful. The terminal did not connect in 20s waiting time. We will not wait anymore");
                    // The receiver is dropped without running a test, so no Communication event is
                    // posted for this binding until the service connects again.
                    synchronized (TerminalFactory.class) {
                        connectedReceiver = null;
                    }
                    // Otto throws IllegalArgumentException when asked to unregister an object that
                    // is not registered. That exception is ignored here.
                    try{
                        SmartPosBus.getBus().unregister(msg.obj);
                    } catch(IllegalArgumentException ex) { }
                    break;
            }
        }
    }


    /**
     * Direct-host-capable devices get a DirectTerminalAsyncTask whatever the communication type.
     * Other devices need a ForwardedTerminalCommunication, which is wrapped in a
     * ForwardedTerminalAsyncTask. Anything else throws IllegalStateException naming the supplied
     * class.
     */
    public static TerminalAsyncTask<?> createTerminalTask(ExternalDevicesEnum ede, TerminalCommunication terminalCommunication) {
        TerminalAsyncTask<?> task;
        if (ede.isDirectHostCapable()) {
            task = new DirectTerminalAsyncTask(terminalCommunication);
        } else if (terminalCommunication instanceof ForwardedTerminalCommunication) {
            task = new ForwardedTerminalAsyncTask((ForwardedTerminalCommunication) terminalCommunication);
        } else {
            throw new IllegalStateException("Cannot create network task for " + ede + ". Supplied TerminalCommunication (class " + terminalCommunication.getClass().getName() + ")" +
                    "is not instance of " + ForwardedTerminalCommunication.class.getSimpleName());
        }
        return task;
    }

}
