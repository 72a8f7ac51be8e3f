/*
 * Drives the ZQ110 class against a simulated printer on a Robolectric Bluetooth socket and checks
 * the messages sent to its handler. After connecting, the test waits for message 1/2. It then sets
 * code page 47, prints Czech text and waits for 8/0. Next it checks that the printer got that code
 * page and the text encoded in Windows1250. Finally it asks for the status with the paper out and
 * expects arg2 0x60.
 */
package com.zebra.zq110.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zebra.zq110.ZQ110;
import com.zebra.zq110.charset.Windows1250;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.devices.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceManagerTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private final List<Message> messages = new ArrayList<>();

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, idling the main looper so that
     * posted messages reach the handler. The list is cleared on a match, so later waits see only
     * newer messages.
     */
    private Message await(int what, int arg1) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what && m.arg1 == arg1) {
                    messages.clear();
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what + "/" + arg1 + " in " + messages);
    }

    @Test
    public void printerIsConnectedAfterItsModelAndPrintsInTheChosenCodePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket link = shadowOf(socket);
        ReceiptPrinter printer = new ReceiptPrinter("Zebra Technologies", "ZQ110",
                link.getOutputStreamSink(), link.getInputStreamFeeder()).start();
        // Each message is copied with Message.obtain because the looper recycles the original
        // after the callback returns.
        ZQ110 zq110 = new ZQ110(app, new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg))), null);

        zq110.connect(ADDRESS);
        await(1, 2);

        zq110.setCodePage(47);
        zq110.printText("Účtenka č. 1\n", 1, 0x10, 0, true);
        await(8, 0);

        assertEquals(47, printer.getCodePage());
        assertEquals("Účtenka č. 1\n", new String(printer.getPrinted(), new Windows1250()));

        printer.setPaperOut(true);
        zq110.getStatus();
        assertEquals(0x60, await(2, 2).arg2);
    }
}
