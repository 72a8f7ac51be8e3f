/*
 * Drives payment transactions on an external terminal in response to request events from the Otto
 * bus. The constructor registers on the bus, and setExternalDevice binds the Android service for
 * the chosen device. The resulting TerminalCommunication adapter is stored in
 * terminalCommunication, either built from the binder or received later through onTerminalFactory,
 * and its readiness is announced with TerminalCommunicationEstablished. Each request handler
 * builds a MessageTransactionRequest of fields and wraps sending it in a Runnable. It hands that
 * Runnable, with the result of a connectivity check, to TransactionConnectivityCallback, and the
 * message itself goes out as a terminal task on TerminalAsyncTask.executor. onDestroy unbinds,
 * stops the device service and leaves the bus.
 */
package cz.cylelin.smartpos.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.HostUrlChanged;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceResponse;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.TerminalCommunicationTestRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionCloseBatchRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionEmvReceiptRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionPurchaseRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionReceiptDuplicateRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionRefundRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.bus.event.device.TransactionResponseDuplicateRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionReverseRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionSubtotalRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionTestRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionUpdateRequest;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.bus.event.system.TerminalCommunicationEstablished;
import cz.cylelin.smartpos.model.PmgHostSettings;
import cz.cylelin.smartpos.model.wnsp.fid.FidEnums;
import cz.cylelin.smartpos.model.wnsp.fid.NumericFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionType;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionTypeFid;
import cz.cylelin.smartpos.model.wnsp.message.MessageTransactionRequest;
import cz.cylelin.smartpos.service.adapter.TerminalFactory;
import cz.cylelin.smartpos.task.PmgHostSender;
import cz.cylelin.smartpos.task.TerminalAsyncTask;
import cz.cylelin.smartpos.util.BtUtils;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * TerminalTransactionService is responsible for state/transactions management with the terminal
 *
 */
public class TerminalTransactionService
{
	
    /**
     * Tag for every log line written by this class and its nested receiver and connection.
     */
    static final String LOG_TAG = TerminalTransactionService.class.getSimpleName();
    
    /**
     * Application context, so the binding and the preferences do not keep an activity alive.
     */
    final Context context;
	/**
	 * Current adapter to the terminal; null until a service connection or a
	 * TerminalFactory.Communication event supplies one, and reset to null on disconnect, on stop
	 * and on a device change.
	 */
	TerminalCommunication terminalCommunication;
	/**
	 * Device chosen by setExternalDevice; a change of this value triggers a rebind.
	 */
	ExternalDevicesEnum externalDevice;
    /**
     * Sender for host messages; set only for devices that are not direct-host capable and null
     * otherwise.
     */
    PmgHostSender hostSender;
    
    /**
     * Connection passed to bindService; unbindService must get this same object, so it is replaced
     * only after releasing.
     */
    private ServiceConnection serviceConnection;
    /**
     * Per-device helper created in setExternalDevice and used by onTerminalStateChanged to react
     * to connect and disconnect.
     */
    private DeviceStateChanged deviceStateChanged;
    
    /**
     * True only while bindService has returned true and releaseService has not yet run; it guards
     * against double binding and unbinding.
     */
    private boolean serviceStarted;
    
    /**
     * Used to build a ConnectivityChecker for each host transaction.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Last state reported for the current device; produceExternalDeviceState hands it to new
     * subscribers.
     */
    private ExternalDeviceState externalDeviceState;


	// ##################### internal listeners

	public static class PclStateReceiver extends BroadcastReceiver
	{
		/**
		 * Static so a state broadcast that arrives before any service is registered can be
		 * replayed later by setService.
		 */
		static String lastState;
		/**
		 * Receiving service; set by startPclStateReceiver and cleared by unregisterReceiver.
		 */
		static TerminalTransactionService service;

		/**
		 * Setting a non-null service replays the last received state, so a service that registers
		 * after the broadcast still learns whether the terminal is connected.
		 */
		static void setService(TerminalTransactionService service)
		{
			PclStateReceiver.service = service;
			if (lastState != null && PclStateReceiver.service != null)
				notifyTerminalState(lastState);
		}

		/**
		 * Any state other than exactly "CONNECTED", including null, is reported as disconnected,
		 * and the device is always ICMP.
		 */
		private static void notifyTerminalState(String state)
		{
			if (service != null)
				service.onTerminalStateChanged(new TerminalStateChanged(ExternalDevicesEnum.ICMP, "CONNECTED".equals(state)));
		}

		/**
		 * The state is forwarded first and then remembered for replay to a later service.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String state = intent.getStringExtra("state");
			LogUtils.debug(LOG_TAG, String.format("PclStateReceiver got state '%s'", state));
			notifyTerminalState(state);
			lastState = state;
		}
	}

    /**
     * Bridges Android bind callbacks to the owning service, installing or dropping its terminal
     * adapter.
     */
    static class ServiceConnection implements android.content.ServiceConnection
    {
        /**
         * Kept only for direct-host devices, whose binder goes to TerminalFactory instead of
         * becoming an adapter here.
         */
        ComponentName componentName;
        IBinder binder;
        final TerminalTransactionService service;

        ServiceConnection(TerminalTransactionService service)
        {
            this.service = service;
        }

        /**
         * Any previous adapter is disconnected first so two adapters never talk to the terminal at
         * once. Direct-host devices leave the adapter to onTerminalFactory, while the others get a
         * forwarded adapter at once, built with the service's hostSender, and are marked ready.
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder)
        {
            LogUtils.debug(LOG_TAG, "ServiceConnection onServiceConnected to " + componentName);
            if (service.terminalCommunication != null) {
                service.terminalCommunication.disconnect();
            }
            if (service.externalDevice.isDirectHostCapable()) {
                this.componentName = componentName;
                this.binder = binder;
                TerminalFactory.onDirectServiceConnected(service.context, componentName, binder);
            } else {
                service.terminalCommunication = TerminalFactory.createForwardedCommunication(componentName, binder, service.hostSender);
                service.onServiceReady();
            }
        }

        /**
         * Disconnects and drops the adapter so isTerminalConnected reports false until a new one
         * arrives; the binding flag is left as it is.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            LogUtils.debug(LOG_TAG, "PclServiceConnection onServiceDisconnected");
            if (service.terminalCommunication != null) {
                service.terminalCommunication.disconnect();
            }
            service.terminalCommunication = null;
        }
    }


    /**
     * @param c context; its application context is kept
     */
	public TerminalTransactionService(Context c)
	{
        // Registering on the bus makes every @Subscribe and @Produce method live from construction
        // on, so onDestroy must be called to unregister.
        context = c.getApplicationContext();
		connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		LogUtils.debug(LOG_TAG, "onCreate");
        SmartPosBus.getBus().register(this);
    }

    /**
     * @param transactionConnectivityCallback never null
     */
    private void executeHostTransaction(final TransactionConnectivityCallback transactionConnectivityCallback)
    {

        // The boolean given to the callback is false when the device is offline or no host sender
        // exists. It is true when the adapter is already busy, and otherwise it is the result of
        // the asynchronous host check.
        LogUtils.verbose(LOG_TAG, "Executing host transaction");

        if (!isTerminalConnected())
        {
            sendCommunicationErrorEvent();
        }


        ConnectivityChecker connectivityChecker = new ConnectivityChecker(connectivityManager, hostSender);
        if (!connectivityChecker.isConnected())
        {
            LogUtils.warn(LOG_TAG, "Device is offline - no message can be delivered to the host");
            transactionConnectivityCallback.onResult(false);
        }
        else if (terminalCommunication != null && terminalCommunication.isBusy())
        {
            transactionConnectivityCallback.onResult(true);
        }
        else if (hostSender == null)
        {
            transactionConnectivityCallback.onResult(false);
        }
        else
        {
            // Only this branch waits; the callback runs later from the checker's own result.
            connectivityChecker.checkAsync(new ConnectivityCallback()
            {
                @Override
                public void onResult(boolean connected)
                {
                    transactionConnectivityCallback.onResult(connected);
                }
            });
        }
    }

    /**
     * Used for requests that need no host, so the callback is always given true whatever the
     * network state.
     */
    private void executeOfflineTransaction(TransactionConnectivityCallback transactionConnectivityCallback) {
        LogUtils.verbose(LOG_TAG, "Executing offline transaction");

        if (!isTerminalConnected())
        {
            sendCommunicationErrorEvent();
        }

        transactionConnectivityCallback.onResult(true);
    }


    /**
     * Registers this service at the PCL state receiver and binds the device service.
     */
	private void startService()
	{
		LogUtils.debug(LOG_TAG, "startService");
		// Registration with the state receiver happens before the device check, so the receiver
		// holds this service even if the exception below is thrown.
		startPclStateReceiver();
        if (externalDevice == null)
        {
            throw new IllegalStateException("No external device specified in intent. Use Intent#putExtra(TerminalTransactionService#EXTERNAL_DEVICE_NUMBER, ExternalDevicesEnum#getValue()) ");
        }

		initService();
	}


    /**
     * Unregisters the receiver, unbinds and stops the device service.
     */
    private void stopBackgroundServices()
    {
        // Order matters: the receiver is detached first so no state change arrives during
        // unbinding, then the binding is released before the service is stopped.
        LogUtils.debug(LOG_TAG, "stopBackgroundServices");
        unregisterReceiver();
        releaseService();
        stopService();

    }

	private void stopService()
	{

        LogUtils.debug(LOG_TAG, "stopService");

        // The intent is rebuilt from the current externalDevice, so this must run before that
        // field changes.
        Intent intent = TerminalFactory.createDeviceIntent(context, externalDevice);
        context.stopService(intent);

        serviceStarted = false;
		serviceConnection = null;
		terminalCommunication = null;
	}



	/**
	 * Requires a non-null terminalCommunication; listeners waiting for
	 * TerminalCommunicationEstablished may start sending requests once it is posted.
	 */
	void onServiceReady()
	{
		terminalCommunication.onServiceReady();

		LogUtils.debug(LOG_TAG, "onServiceReady; communication adapter: " + terminalCommunication);
        SmartPosBus.getBus().post(new TerminalCommunicationEstablished());
	}

	private void startPclStateReceiver()
	{
		LogUtils.debug(LOG_TAG, "startPclStateReceiver");
        PclStateReceiver.setService(this);
	}

	private void unregisterReceiver()
	{
        LogUtils.debug(LOG_TAG, "unregisterReceiver");
        PclStateReceiver.setService(null);
	}

	/**
	 * The response is posted before CommunicationFinished so listeners get the failure before the
	 * end of the exchange.
	 */
	private void sendCommunicationErrorEvent()
	{
		LogUtils.debug(LOG_TAG, "sendCommunicationErrorEvent");
        SmartPosBus.getBus().post(new TransactionResponse(TransactionStatesEnum.CONNECTION_ERROR));
        SmartPosBus.getBus().post(new CommunicationFinished());
    }


    //region Service Lifecycle

    /**
     * Service is about to be destroyed
     */
    public void onDestroy()
    {
        // Unregisters from the bus after stopping, so no request event reaches a service that has
        // already been stopped.
        LogUtils.debug(LOG_TAG, "onDestroy");
        stopBackgroundServices();
        SmartPosBus.getBus().unregister(this);
    }

    /**
     * When the device is unchanged nothing is rebound; if an adapter exists, readiness is posted
     * again so new listeners learn of it. A different device drops the old binding and adapter,
     * builds a new DeviceStateChanged, and sets or clears hostSender before binding again. For
     * example, switching from a direct-host device to one that is not, with null senderUrls,
     * releases the old binding and then throws IllegalStateException.
     */
    public void setExternalDevice(ExternalDevicesEnum externalDevice, PmgHostSettings senderUrls)
    {
        LogUtils.debug(LOG_TAG, "setExternalDevice from '" + this.externalDevice + "' to '" + externalDevice + "'. PmgHostSettings=" +
                senderUrls);

        if (externalDevice != this.externalDevice) {
            if (serviceConnection != null)
            {
                releaseService();
                serviceConnection = null;
                terminalCommunication = null;
            }

            this.externalDevice = externalDevice;
            deviceStateChanged = DeviceStateChanged.create(this.externalDevice);

            // Devices that are not direct-host capable send through PmgHostSender, which needs the
            // host settings.
            if (!this.externalDevice.isDirectHostCapable() && senderUrls == null)
            {
                throw new IllegalStateException(externalDevice + " cannot connect directly to host, senderUrls cannot be null)");
            }

            if (!this.externalDevice.isDirectHostCapable()) {
                hostSender = new PmgHostSender(senderUrls);
            }  else {
                hostSender = null;
            }

            // Bound only after hostSender is set, because the forwarded adapter is built from
            // hostSender in onServiceConnected.
            startService();
        } else {
            if (terminalCommunication != null) {
                onServiceReady();
            }
        }
    }

    /**
     * Binds the service of the external device
     */
    protected void initService()
	{
		LogUtils.debug(LOG_TAG, "initService for " + this.externalDevice);
		// BIND_AUTO_CREATE creates the device service if it is not running; when bindService
		// returns false no callback will come and serviceStarted stays false.
		if (!serviceStarted)
		{
			// service is not started
			serviceConnection = new ServiceConnection(this);
			Intent intent = TerminalFactory.createDeviceIntent(context, externalDevice);
			serviceStarted = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			LogUtils.debug(LOG_TAG, String.format("initService serviceStarted = %s", serviceStarted));
		}
		else
		{
			LogUtils.warn(LOG_TAG, "Service for " + externalDevice + " could not be started. Service is started already");
		}
	}

	protected void releaseService()
	{
		LogUtils.debug(LOG_TAG, String.format("releaseService serviceStarted: %b", serviceStarted));
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag gates the call.
        if (serviceStarted)
		{
            Context lContext = context;
            lContext.unbindService(serviceConnection);
            serviceStarted = false;
        }

    }

    // ##################### general methods

    /**
	 * @return true if service is still running and connected to the terminal
	 */
    public boolean isTerminalConnected()
    {
		// Reports false when no adapter exists, otherwise whatever the adapter reports as active.
		boolean connected = false;
		if (terminalCommunication != null)
		{
			connected = terminalCommunication.isActive();
			LogUtils.debug(LOG_TAG, String.format("Terminal (with terminal communication '%s') is %s", terminalCommunication, 
					connected ? "connected" : "NOT connected. Transaction cannot continue."));
		}
		else
		{
			LogUtils.warn(LOG_TAG, "No terminal communication is established. This can indicate bug in the application. Have you waited for TerminalCommunicationEstablished?");
		}
		return connected;
	}

	/**
	 * Posts a DECLINED response carrying response code -5001, then CommunicationFinished, in that
	 * order.
	 */
	void sendDeviceOfflineTransactionResponse()
	{
		LogUtils.debug(LOG_TAG, "sendDeviceOfflineTransactionResponse");
        TransactionResponse response = new TransactionResponse(TransactionStatesEnum.DECLINED);
        response.responseCode = -5001;
        SmartPosBus.getBus().post(response);
        SmartPosBus.getBus().post(new CommunicationFinished());
	}

	/**
	 * Null until setExternalDevice has been called.
	 */
	public ExternalDevicesEnum getExternalDevice() {
		return externalDevice;
	}



    //endregion


    //region Event listeners

    @Subscribe
    public void onActivateDevice(ActivateDeviceRequest request) {
        // initiatedOk stays false without an adapter, and a response is posted in every case. The
        // static DeviceStateChanged.state is reset whatever the outcome.
        LogUtils.debug(LOG_TAG, "onActivateDevice " + request);
        boolean initiatedOk = false;
        if (terminalCommunication != null) {
            initiatedOk = terminalCommunication.activateDevice(request, externalDevice);
        }
        DeviceStateChanged.state = null;
        SmartPosBus.getBus().post(new ActivateDeviceResponse(request, initiatedOk));
    }

    /**
     * URLs are swapped only for a forwarded adapter on a device that is not direct-host capable;
     * any other combination is just logged.
     */
    @Subscribe
    public void onHostUrlChanged(HostUrlChanged ev) {
        LogUtils.debug(LOG_TAG, "onHostUrlChanged: " + ev);
        if (externalDevice != null && !externalDevice.isDirectHostCapable() && terminalCommunication instanceof ForwardedTerminalCommunication) {
            try {
                LogUtils.debug(LOG_TAG, "external device is not HostDirect. New IP and port will be set: " + ev);
                PmgHostSettings senderUrls;
                // A null backup IP selects the constructor with the primary host only.
                if (ev.backupIp == null) {
                    senderUrls = new PmgHostSettings(ev.primaryIp, ev.primaryPort, ev.tls, ev.environment);
                } else {
                    senderUrls = new PmgHostSettings(ev.primaryIp, ev.primaryPort, ev.backupIp, ev.backupPort, ev.tls, ev.environment);
                }
                // If building the settings or the sender throws IllegalArgumentException,
                // hostSender keeps its previous value and the adapter is not touched.
                hostSender = new PmgHostSender(senderUrls);
                ((ForwardedTerminalCommunication)terminalCommunication).setHostSender(hostSender);
                LogUtils.debug(LOG_TAG, "new URLs set" + ev);
            } catch (IllegalArgumentException e) {
                LogUtils.error(LOG_TAG, "Cannot set new URLs " + ev, e);
            }
        } else {
            LogUtils.warn(LOG_TAG, "Urls changed to " + ev + " but will not be set. ExternalDevice is " + externalDevice + " and " +
                    "terminalCommunication is " + terminalCommunication);
        }
    }


    /**
     * Builds a type B message carrying the Bluetooth adapter name in field n; it is sent only
     * through the host connectivity path.
     */
    @Subscribe
    public void onIcmpTransactionCloseBatchRequest(TransactionCloseBatchRequest message)
    {
        LogUtils.debug(LOG_TAG, "onIcmpTransactionCloseBatchRequest");

        Runnable action = new Runnable() {
            @Override
            public void run() {

                // The message is built when the callback runs the action, so it uses the
                // externalDevice and terminalCommunication current at that time.
                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.B));
                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));


                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Requests a receipt with type sE, again identified only by the adapter name.
     */
    @Subscribe
    public void onIcmpTransactionEftReceiptRequest(TransactionEmvReceiptRequest message)
    {
        LogUtils.debug(LOG_TAG, "onIcmpTransactionEftReceiptRequest");
        Runnable action = new Runnable() {
            @Override
            public void run() {

                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.sE));
                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));


                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * The amount is sent in hundredths as an int: 12.34 becomes 1234, and 12.345 becomes 1234.5
     * and is truncated by intValue to 1234.
     */
    @Subscribe
    public void onIcmpTransactionPurchaseRequest(TransactionPurchaseRequest message)
    {
        LogUtils.debug(LOG_TAG, "onIcmpTransactionPurchaseRequest");

        Runnable action = new Runnable() {
            @Override
            public void run() {

                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.P));
                java.math.BigDecimal bc = message.amount.multiply(new java.math.BigDecimal(100));
                msg.addFid(new NumericFid(FidEnums.A, bc.intValue()));
                msg.addFid(new StringFid(FidEnums.J, message.currency.name()));
                msg.addFid(new NumericFid(FidEnums.w, 305006));

                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));
                // The S field is added only for a non-null, non-empty variable symbol.
                if (message.variableSymbol != null && !message.variableSymbol.isEmpty()) {
                    msg.addFid(new StringFid(FidEnums.S, message.variableSymbol));
                }


                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Refund uses the same hundredths amount and currency as a purchase. The variable symbol is
     * added without a null or empty check.
     */
    @Subscribe
    public void onIcmpTransactionRefundRequest(TransactionRefundRequest message)
    {
        LogUtils.debug(LOG_TAG, "onIcmpTransactionRefundRequest");
        Runnable action = new Runnable() {
            @Override
            public void run() {

                MessageTransactionRequest msg = new MessageTransactionRequest();
                java.math.BigDecimal bc = message.amount.multiply(new java.math.BigDecimal(100));
                msg.addFid(new TransactionTypeFid(TransactionType.R));
                msg.addFid(new NumericFid(FidEnums.A, bc.intValue()));
                msg.addFid(new StringFid(FidEnums.J, message.currency.name()));
                msg.addFid(new StringFid(FidEnums.S, message.variableSymbol));
                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));


                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Reversal sends the amount in hundredths and the reverseId in field N; no currency is added.
     */
    @Subscribe
    public void onIcmpTransactionReverseRequest(TransactionReverseRequest message)
    {
        LogUtils.debug(LOG_TAG, "onIcmpTransactionReverseRequest");
        Runnable action = new Runnable() {
            @Override
            public void run() {

                MessageTransactionRequest msg = new MessageTransactionRequest();
                java.math.BigDecimal bc = message.amount.multiply(new java.math.BigDecimal(100));
                msg.addFid(new TransactionTypeFid(TransactionType.X));
                msg.addFid(new NumericFid(FidEnums.A, bc.intValue()));
                msg.addFid(new StringFid(FidEnums.N, message.reverseId));
                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));


                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Type H message with no fields besides the adapter name.
     */
    @Subscribe
    public void onIcmpTransactionTestRequest(TransactionTestRequest message)
    {
        LogUtils.debug(LOG_TAG, "onIcmpTransactionTestRequest");

        Runnable action = new Runnable() {
            @Override
            public void run() {

                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.H));

                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));


                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Update message of type sU. Afterwards the stored communication type is cleared unless it is
     * "icmp_socket", so the next adapter can store its own type.
     */
    @Subscribe
    public void onIcmpTransactionUpdateRequest(TransactionUpdateRequest message)
    {
        LogUtils.debug(LOG_TAG, "onIcmpTransactionUpdateRequest");
        
        Runnable action = new Runnable() {
            @Override
            public void run() {
                
                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.sU));
                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));
                // The task is started before the preference is touched.
                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                executeOnExecutor(TerminalAsyncTask.executor, msg);
                
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Reads the value written by onTerminalFactory; an absent key reads as empty and
                // is therefore cleared as well.
                final String activeIcmp = prefs.getString("__TTS_ICMP_active__", "");
                if (!"icmp_socket".equals(activeIcmp)) {
                    // the communication type of the iCMP may change with the update
                    LogUtils.debug(LOG_TAG, "TransactionUpdateRequest accepted. Removing ACTIVE_ICMP (value='" + activeIcmp + "') preference because the iCMP can use another type of communication (socket/sendMessage) after the update.");
                    prefs.edit().putString("__TTS_ICMP_active__", "").apply();
                } else {
                    LogUtils.debug(LOG_TAG, "ACTIVE_ICMP value='" + activeIcmp + "'). The type will be the same after update");
                }
                
            }
        };
        
        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Asks for a receipt duplicate with type sC.
     */
    @Subscribe
    public void onReceiptDuplicateRequest(TransactionReceiptDuplicateRequest message)
    {
        LogUtils.debug(LOG_TAG, "onReceiptDuplicateRequest");
        Runnable action = new Runnable() {
            @Override
            public void run() {
                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.sC));

                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));


                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Asks for a response duplicate with type sL.
     */
    @Subscribe
    public void onResponseDuplicateRequest(TransactionResponseDuplicateRequest message)
    {
        LogUtils.debug(LOG_TAG, "onResponseDuplicateRequest");
        Runnable action = new Runnable() {
            @Override
            public void run() {
                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.sL));

                String cloudID = BtUtils.getAdapterName();
                msg.addFid(new StringFid(FidEnums.n, cloudID));

                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * This task does not need host connection
     */
    @Subscribe
    public void onTerminalCommunicationTestRequest(final TerminalCommunicationTestRequest message)
    {
        // Sends a fixed purchase-shaped message, amount 100 and w 305006 as in a purchase, whose n
        // field is the address from the request instead of the adapter name.
        LogUtils.debug(LOG_TAG, "onTerminalCommunicationTestRequest");

        Runnable action = new Runnable() {
            @Override
            public void run() {
                MessageTransactionRequest msg = new MessageTransactionRequest();
                msg.addFid(new TransactionTypeFid(TransactionType.P));
                msg.addFid(new NumericFid(FidEnums.A, 100));
                msg.addFid(new StringFid(FidEnums.J, "Lorem ipsum dolor sit amet"));
                msg.addFid(new NumericFid(FidEnums.w, 305006));
                msg.addFid(new StringFid(FidEnums.n, message.getAddress()));
                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, msg);
            }
        };

        // Takes the offline path, so the callback gets true even without a network.
        executeOfflineTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Stores the adapter type in the default preferences before adopting the adapter, so
     * onIcmpTransactionUpdateRequest can read which type is active.
     */
    @Subscribe
    public void  onTerminalFactory(TerminalFactory.Communication communication) {
        LogUtils.debug(LOG_TAG, "Communication adapter "+ communication.communication.getClass().getSimpleName() + " created");

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("__TTS_ICMP_active__", communication.adapterType).apply();
        LogUtils.debug(LOG_TAG, "Saving ACTIVE_ICMP preference. iCMP communication layer type = " + communication.adapterType);

        this.terminalCommunication = communication.communication;
        onServiceReady();
    }

    /**
     * Events for any device other than the current one are only logged.
     */
    @Subscribe
    public void onTerminalStateChanged(TerminalStateChanged state) {
        LogUtils.debug(LOG_TAG, String.format("onStateChanged - device %s %s connected. Current device is %s; message will be %s send",
                state.device,
                state.connected ? "" : "not",
                externalDevice,
                externalDevice == state.device ? "" : "not"));

        if (state.device == externalDevice) {
            ExternalDeviceStateEnum dst = state.connected ? ExternalDeviceStateEnum.CONNECTED : ExternalDeviceStateEnum.DISCONNECTED;
            // Stored before notifying, so produceExternalDeviceState reflects this change even
            // while the helper is still handling it.
            externalDeviceState = new ExternalDeviceState(state.device, dst);
            deviceStateChanged.notifyStateChanged(context, serviceConnection, externalDeviceState, terminalCommunication);
        }
    }

    /**
     * Subtotal message of type S; the inner variable named message shadows the event parameter.
     */
    @Subscribe
    public void onTransactionSubtotalRequest(TransactionSubtotalRequest message) {
        LogUtils.debug(LOG_TAG, "onTransactionSubtotalRequest");
        Runnable action = new Runnable() {
            @Override
            public void run() {
                MessageTransactionRequest message = new MessageTransactionRequest();
                message.addFid(new TransactionTypeFid(TransactionType.S));

                String cloudID = BtUtils.getAdapterName();
                message.addFid(new StringFid(FidEnums.n, cloudID));

                TerminalFactory.createTerminalTask(externalDevice, terminalCommunication).
                        executeOnExecutor(TerminalAsyncTask.executor, message);
            }
        };

        executeHostTransaction(new TransactionConnectivityCallback(this, action));
    }

    /**
     * Otto calls this producer when a subscriber to ExternalDeviceState registers. Before any
     * state event it reports DISCONNECTED for the current device, which may itself be null.
     */
    @Produce
    public ExternalDeviceState produceExternalDeviceState() {
        return externalDeviceState != null ? externalDeviceState :
                new ExternalDeviceState(externalDevice, ExternalDeviceStateEnum.DISCONNECTED);
    }




    //endregion

    @Override
    public String toString() {
        // Shows the adapter so the log lines that print this service identify it.
        return "TerminalTransactionService with terminalCommunication="+ terminalCommunication;
    }

}
