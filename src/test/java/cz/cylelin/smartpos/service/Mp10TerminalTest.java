/*
 * Runs an MP10 terminal over Bluetooth inside Robolectric. setUp registers a bonded, named device
 * with the enabled adapter, attaches a WnspTerminal to the streams of its RFCOMM socket, starts a
 * PmgHost, binds MP10Service to the device intent and starts the device with host settings that
 * point at that PmgHost. It then activates MP10Device with the same address and waits for a
 * CONNECTED device state. Tests purchase through BusRecorder.run and check both the response and
 * the requests the PmgHost received. The order of steps matters: the socket must be served before
 * activation, and the recorder must be registered before the device starts.
 */
package cz.cylelin.smartpos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;

import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.PmgHostEnvironmentType;
import cz.cylelin.smartpos.RealSleepSystemClock;
import cz.cylelin.smartpos.SmartPosManager;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.ConfirmationStateEnum;
import cz.cylelin.smartpos.bus.event.device.TransactionPurchaseRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.bus.event.system.TerminalCommunicationEstablished;
import cz.cylelin.smartpos.helper.MP10Device;
import cz.cylelin.smartpos.model.PmgHostSettings;
import cz.cylelin.smartpos.service.adapter.TerminalFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.PmgHost;
import standin.WnspTerminal;

/**
 * An MP10 over Bluetooth SPP (Robolectric's socket streams) with the terminal stand-in behind it;
 * its host frames go through the app to the payment host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RealSleepSystemClock.class)
public class Mp10TerminalTest {

    /**
     * The same address is used to register the device, to find its socket and to activate
     * MP10Device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final BusRecorder bus = new BusRecorder();
    private Application app;
    private PmgHost host;
    private ServiceController<MP10Service> mp10;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted so that Bluetooth calls are not refused for missing permissions on newer SDK
        // levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("EFT4-MP10-0001");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Bonded and listed among the adapter's bonded devices, as a paired terminal would be.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket link = shadowOf(socket);
        // The terminal reads what the app writes (the output sink) and writes what the app reads
        // (the input feeder), so serveAsync gets them in that order.
        new WnspTerminal(true).serveAsync(link.getOutputStreamSink(), link.getInputStreamFeeder());

        // The port is not fixed here; it is read back with getPort when the host settings are
        // built.
        host = new PmgHost(0);
        Intent intent = TerminalFactory.createDeviceIntent(app, ExternalDevicesEnum.MP10);
        mp10 = Robolectric.buildService(MP10Service.class, intent).create();
        // Makes Robolectric's bindService hand out this service instance's binder for the device
        // intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, MP10Service.class), mp10.get().onBind(intent));
        SmartPosBus.getBus().register(bus);
        SmartPosManager.getInstance().startDeviceWithHost(app, ExternalDevicesEnum.MP10,
                new PmgHostSettings("127.0.0.1", host.getPort(), false, PmgHostEnvironmentType.SIMULATOR));

        // The bus reports communication before the terminal is activated; activate must then
        // return true.
        BusRecorder.waitFor(() -> bus.last(TerminalCommunicationEstablished.class) != null, 5000);
        assertTrue(MP10Device.getInstance().activate(ADDRESS));
        // Checks for null first, since no device-state event may have arrived yet.
        BusRecorder.waitFor(() -> bus.last(ExternalDeviceState.class) != null
                && bus.last(ExternalDeviceState.class).state == ExternalDeviceStateEnum.CONNECTED, 20000);
    }

    @After
    public void tearDown() throws Exception {
        SmartPosManager.getInstance().stopDevice(app, null);
        SmartPosBus.getBus().unregister(bus);
        // The service is destroyed and the PmgHost closed only after the device is stopped.
        mp10.destroy();
        host.close();
    }

    private TransactionResponse purchase(String amount) {
        return bus.run(new TransactionPurchaseRequest(new BigDecimal(amount), CurrencyEnum.CZK, null), ConfirmationStateEnum.ACCEPT);
    }

    @Test
    public void hostDecidesThePurchase() {
        TransactionResponse approved = purchase("12.34");
        assertEquals(TransactionStatesEnum.APPROVED, approved.state);
        assertEquals(Integer.valueOf(0), approved.responseCode);

        // The second purchase is declined by the PmgHost with code 61.
        TransactionResponse declined = purchase("20000.00");
        assertEquals(TransactionStatesEnum.DECLINED, declined.state);
        assertEquals(Integer.valueOf(61), declined.responseCode);
        List<String> requests = host.getRequests();
        // The PmgHost saw both purchases with amounts in minor units: 12.34 CZK gives 1234, and
        // 20000.00 CZK gives 2000000.
        assertEquals(List.of("P;1234;CZK", "P;2000000;CZK"), requests);
    }

    @Test
    public void unreachableHostDeclinesBeforeTheTerminal() throws Exception {
        // With the PmgHost closed, the purchase is expected to end DECLINED with code -5001.
        host.close();

        TransactionResponse response = purchase("1.00");
        assertEquals(TransactionStatesEnum.DECLINED, response.state);
        assertEquals(Integer.valueOf(-5001), response.responseCode);
    }
}
