package cz.cylelin.aevi.smartpos.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.otto.Subscribe;
import com.zebra.zq110.charset.Windows1250;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.receipt.ReceiptLogo;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterConnected;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNotConnected;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterStatus;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.devices.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPrintServiceTest {

    public static final String ADDRESS = "00:11:22:33:44:55";

    private final List<String> jobs = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private ReceiptPrinter printer;
    private ReceiptPrintService service;

    @Subscribe public void on(PrinterConnected e) { events.add(e); }
    @Subscribe public void on(PrinterNotConnected e) { events.add(e); }
    @Subscribe public void on(PrinterStatus e) { events.add(e.state); }

    /** The print service is an app-wide singleton: each test starts with a new one. */
    public static void newPrintService() throws Exception {
        Field instance = ReceiptPrintService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The printer stand-in at the far end of the (shared) shadow Bluetooth socket, and a new print
     * service.
     */
    public static ReceiptPrinter switchOnPrinter(BluetoothDevice device) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        newPrintService();
        return new ReceiptPrinter("Zebra Technologies", "ZQ110", shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder()).start();
    }

    public static void await(BooleanSupplier done) {
        BusRecorder.waitFor(done, 15000);
    }

    @Before
    public void setUp() throws Exception {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        printer = switchOnPrinter(device);
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        SettingsHelper.getInstance().setExternalPrinterManufacturer(Manufacturer.ZEBRA_ZQ110);
        SettingsHelper.getInstance().setExternalPrinterAddress(ADDRESS);
        service = ReceiptPrintService.getInstance();
        service.addStatusCallback((job, state) -> jobs.add(job + " " + state));
        SmartPosBus.getBus().register(this);
    }

    @After
    public void tearDown() {
        SmartPosBus.getBus().unregister(this);
    }

    @Test
    public void receiptWithLogoIsPrintedInTheChosenCodePage() throws Exception {
        service.selectPrinter(new Printer(Manufacturer.ZEBRA_ZQ110, device));
        await(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof PrinterConnected);

        Bitmap bitmap = Bitmap.createBitmap(16, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        ReceiptLogo logo = new ReceiptLogo();
        logo.setBitmap(bitmap);
        service.printReceipt(new PrintReceipt("Účtenka č. 1\n\nCelkem \u221210 Kč", logo));
        await(() -> jobs.size() == 2);

        assertEquals(List.of("1 IN_PROGRESS", "1 PRINTED"), jobs);
        assertEquals(47, printer.getCodePage());
        assertEquals("\nÚčtenka č. 1\n\nCelkem -10 Kč\n\n\n", new String(printer.getPrinted(), new Windows1250()));
        // the logo: one 24-dot band (ESC * 33) of 16 columns, of which only the first has a dot
        String sent = new String(printer.getReceived(), "ISO-8859-1");
        int image = sent.indexOf("\u001b*\u0021\u0010\u0000");
        assertTrue(image >= 0);
        assertEquals("\u0080\u0000\u0000" + "\u0000".repeat(45), sent.substring(image + 5, image + 5 + 48));
    }

    @Test
    public void printerStateIsReportedAndAJobFailsWithoutBluetooth() throws Exception {
        // no printer chosen yet
        assertFalse(service.isPrinterReady());
        assertTrue(events.get(0) instanceof PrinterNotConnected);

        service.selectPrinter(new Printer(Manufacturer.ZEBRA_ZQ110, device));
        await(() -> events.size() >= 2);
        printer.setPaperOut(true);
        assertTrue(service.isPrinterReady());
        await(() -> events.size() >= 3);
        assertEquals(PrinterStatus.State.NO_PAPER, events.get(2));

        // the printer is switched off
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> events.size() >= 4);
        assertTrue(events.get(3) instanceof PrinterNotConnected);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        service.printReceipt(new PrintReceipt("Účtenka"));
        assertEquals(List.of("-1 FAILED"), jobs);
    }
}
