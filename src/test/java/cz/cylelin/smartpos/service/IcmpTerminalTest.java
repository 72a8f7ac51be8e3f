/*
 * Runs every terminal function of the iCMP path end to end. start pairs a companion, stores the
 * link-layer preference, creates PclService and registers its binder for the device intent, then
 * starts the device through SmartPosManager and waits for TerminalCommunicationEstablished. Each
 * test then posts requests through BusRecorder.run and checks the TransactionResponse together
 * with the recorded ProgressMessage, Receipt, ConfirmationRequest and TransactionId events.
 * RealSleepSystemClock makes the polling with SystemClock.sleep really wait while sockets work.
 * tearDown has to restore the responding flag, because PclService.getTerminal returns one static
 * terminal shared by every test.
 */
package cz.cylelin.smartpos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclutilities.PclUtilities;

import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.RealSleepSystemClock;
import cz.cylelin.smartpos.SmartPosManager;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.ConfirmationRequest;
import cz.cylelin.smartpos.bus.event.device.ConfirmationStateEnum;
import cz.cylelin.smartpos.bus.event.device.ConfirmationTypeEnum;
import cz.cylelin.smartpos.bus.event.device.ProgressMessage;
import cz.cylelin.smartpos.bus.event.device.Receipt;
import cz.cylelin.smartpos.bus.event.device.TerminalCommunicationTestRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionCloseBatchRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionEmvReceiptRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionId;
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
import cz.cylelin.smartpos.service.adapter.TerminalFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/**
 * Every terminal function through TerminalTransactionService, the PCL service stand-in and the
 * terminal stand-in behind it (iCMP).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RealSleepSystemClock.class)
public class IcmpTerminalTest {

    /**
     * A new recorder for each test instance, so no events carry over between tests.
     */
    private final BusRecorder bus = new BusRecorder();
    private Application app;
    private ServiceController<PclService> pcl;

    /**
     * Pairs the terminal, starts the PCL service and the terminal service with the given link layer
     * ("" lets the library probe for it).
     */
    private void start(String layer) {
        app = RuntimeEnvironment.getApplication();
        // ActivateCompanion must return 0. The PclService shown reports itself connected in onBind
        // only when the pairing file named by the intent's FILE_NAME extra holds a non-blank
        // address, so pairing must come before the binding below.
        assertEquals(0, new PclUtilities(app, app.getPackageName(), "pairing_addr.txt").ActivateCompanion("00:03:81:AA:BB:CC"));
        // commit writes synchronously, so the layer is stored before the device starts.
        prefs().edit().putString("__TTS_ICMP_active__", layer).commit();
        Intent intent = TerminalFactory.createDeviceIntent(app, ExternalDevicesEnum.ICMP);
        pcl = Robolectric.buildService(PclService.class, intent).create();
        // Robolectric's bindService then hands out this instance's binder for the intent. Calling
        // onBind here also broadcasts the connection state, before the recorder is registered.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, PclService.class), pcl.get().onBind(intent));
        // Registered before startDevice so that the establishment and device-state events are
        // recorded.
        SmartPosBus.getBus().register(bus);
        SmartPosManager.getInstance().startDevice(app, ExternalDevicesEnum.ICMP);
        // A generous timeout, since with real sleeps the connection and a layer probe can take
        // many seconds.
        BusRecorder.waitFor(() -> bus.last(TerminalCommunicationEstablished.class) != null, 40000);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        SmartPosManager.getInstance().stopDevice(app, null);
        SmartPosBus.getBus().unregister(bus);
        if (pcl != null) {
            // Null after a test has already destroyed the service itself, so it is not destroyed
            // twice.
            pcl.destroy();
        }
        // The terminal is static and outlives each test; without this, a test that silenced it
        // would break the tests that run after it.
        PclService.getTerminal().setResponding(true);
    }

    private TransactionResponse purchase(String amount) {
        // ACCEPT answers every question the terminal asks during the purchase.
        return bus.run(new TransactionPurchaseRequest(new BigDecimal(amount), CurrencyEnum.CZK, "2024001"), ConfirmationStateEnum.ACCEPT);
    }

    private static void assertResponse(TransactionResponse response, TransactionStatesEnum state, int code) {
        assertEquals(state, response.state);
        // Boxing makes this an object comparison, so a null code fails the assertion instead of
        // throwing.
        assertEquals(Integer.valueOf(code), response.responseCode);
    }

    @Test
    public void purchasePostsIdReceiptsAndApproval() {
        start("icmp_socket");
        TransactionResponse response = purchase("12.34");

        assertResponse(response, TransactionStatesEnum.APPROVED, 0);
        // The TransactionId event posted during the exchange carries the same id as the final
        // response.
        assertEquals(bus.last(TransactionId.class).transactionId, response.transactionId);
        assertEquals("12345678", response.terminalId);
        assertEquals(1, bus.all(ProgressMessage.class).size());
        // Receipts are kept in order of arrival: the merchant copy (type 0) comes first, then the
        // customer copy (type 1).
        Receipt merchant = bus.all(Receipt.class).get(0);
        Receipt customer = bus.all(Receipt.class).get(1);
        assertEquals(0, merchant.type);
        assertEquals(1, customer.type);
        // The receipt text is the failure message, which shows what was printed when the check
        // fails.
        assertTrue(customer.text, customer.text.contains("AMOUNT 12.34 CZK\nVS 2024001\nTRANSACTION " + response.transactionId));
    }

    @Test
    public void signatureAnswerIsRepeatedAfterNakAndRejectionDeclines() {
        start("icmp_socket");
        // The terminal refuses the app's next answer once; the purchase must still be approved,
        // and the question it asked must have been a signature.
        PclService.getTerminal().nakNextAnswer();
        assertResponse(purchase("600.00"), TransactionStatesEnum.APPROVED, 0);
        assertEquals(ConfirmationTypeEnum.SIGNATURE, bus.last(ConfirmationRequest.class).type);

        // The same amount again, but this time the question is rejected; the result must be
        // DECLINED with code 17.
        TransactionResponse rejected = bus.run(new TransactionPurchaseRequest(new BigDecimal("600.00"), CurrencyEnum.EUR, null), ConfirmationStateEnum.REJECT);
        assertResponse(rejected, TransactionStatesEnum.DECLINED, 17);
    }

    @Test
    public void refundAsksToConfirmTheCard() {
        start("icmp_socket");
        TransactionResponse response = bus.run(new TransactionRefundRequest(new BigDecimal("5.00"), CurrencyEnum.CZK, "77"), ConfirmationStateEnum.ACCEPT);

        assertResponse(response, TransactionStatesEnum.APPROVED, 0);
        assertEquals(ConfirmationTypeEnum.CARD, bus.last(ConfirmationRequest.class).type);
    }

    @Test
    public void reversalOfTheLastPurchaseOnlyOnce() {
        start("icmp_socket");
        String id = purchase("20.00").transactionId;

        // No question is expected here, so null is passed as the answer. The first reversal of the
        // id is approved, and a second one with the same id is declined with code 25.
        assertResponse(bus.run(new TransactionReverseRequest(new BigDecimal("20.00"), id), null), TransactionStatesEnum.APPROVED, 0);
        assertResponse(bus.run(new TransactionReverseRequest(new BigDecimal("20.00"), id), null), TransactionStatesEnum.DECLINED, 25);
    }

    @Test
    public void subtotalAndCloseBatchOverSendMessageLayer() {
        // This test uses the send-message layer instead of the socket layer that the other tests
        // use.
        start("icmp_send_message");
        purchase("1.50");

        assertResponse(bus.run(new TransactionSubtotalRequest(), null), TransactionStatesEnum.APPROVED, 0);
        assertTrue(bus.last(Receipt.class).text.contains("SUBTOTAL"));
        assertResponse(bus.run(new TransactionCloseBatchRequest(), null), TransactionStatesEnum.APPROVED, 0);
        assertTrue(bus.last(Receipt.class).text.contains("CLOSE BATCH"));
        // A subtotal after the batch is closed counts zero, which shows the close emptied the
        // batch.
        bus.run(new TransactionSubtotalRequest(), null);
        assertTrue(bus.last(Receipt.class).text.contains("COUNT 0"));
    }

    @Test
    public void duplicatesRepeatTheLastSale() {
        start("icmp_socket");
        TransactionResponse sale = purchase("3.00");

        assertResponse(bus.run(new TransactionReceiptDuplicateRequest(), null), TransactionStatesEnum.APPROVED, 0);
        // A duplicate of the customer copy ends with a DUPLICATE line after the approval.
        assertTrue(bus.last(Receipt.class).text.endsWith("CUSTOMER COPY\nAPPROVED\nDUPLICATE"));
        assertResponse(bus.run(new TransactionEmvReceiptRequest(), null), TransactionStatesEnum.APPROVED, 0);
        assertTrue(bus.last(Receipt.class).text.contains("TRANSACTION " + sale.transactionId));

        // The response duplicate returns the last sale's id, and lastTransactionResponse describes
        // that approved purchase.
        TransactionResponse last = bus.run(new TransactionResponseDuplicateRequest(), null);
        assertResponse(last, TransactionStatesEnum.APPROVED, 0);
        assertEquals(sale.transactionId, last.transactionId);
        assertEquals(TransactionTypeEnum.PURCHASE, last.lastTransactionResponse.type);
        assertEquals(TransactionStatesEnum.APPROVED, last.lastTransactionResponse.state);
        assertEquals(Integer.valueOf(0), last.lastTransactionResponse.responseCode);
    }

    @Test
    public void hostTestGivesTerminalIdAndMerchantReceipt() {
        start("icmp_socket");
        TransactionResponse response = bus.run(new TransactionTestRequest(), null);

        assertResponse(response, TransactionStatesEnum.APPROVED, 0);
        assertEquals("12345678", response.terminalId);
        // The second line of the merchant receipt is the shop name.
        assertEquals("STAND-IN SHOP", bus.last(Receipt.class).text.split("\n")[1]);
    }

    @Test
    public void updateKeepsTheSocketLayer() {
        start("icmp_socket");
        assertResponse(bus.run(new TransactionUpdateRequest(), null), TransactionStatesEnum.APPROVED, 0);
        assertEquals("Downloading update", bus.last(ProgressMessage.class).text);
        // An update must leave the stored layer as it was.
        assertEquals("icmp_socket", prefs().getString("__TTS_ICMP_active__", null));
    }

    @Test
    public void communicationTestAfterTheLayerProbe() {
        // The empty layer makes the library probe; afterwards the socket layer is stored, and no
        // TransactionResponse was posted while starting.
        start("");
        assertEquals("icmp_socket", prefs().getString("__TTS_ICMP_active__", null));
        assertNull(bus.last(TransactionResponse.class));

        TransactionResponse response = bus.run(new TerminalCommunicationTestRequest("00:03:81:AA:BB:CC"), null);
        // The communication test over the probed layer is expected to be DECLINED with code 20011.
        assertResponse(response, TransactionStatesEnum.DECLINED, 20011);
    }

    @Test
    public void silentTerminalTimesOutAsConnectionError() {
        start("icmp_socket");
        // The terminal stops answering; tearDown turns it back on.
        PclService.getTerminal().setResponding(false);

        TransactionResponse response = purchase("1.00");
        assertEquals(TransactionStatesEnum.CONNECTION_ERROR, response.state);
        // No response code at all, unlike a decline.
        assertNull(response.responseCode);
    }

    @Test
    public void lostTerminalGivesConnectionError() {
        start("icmp_socket");
        // onDestroy closes every link and broadcasts DISCONNECTED; pcl is set to null so that
        // tearDown does not destroy it again.
        pcl.destroy();
        pcl = null;
        // The purchase is made only after the app has seen the disconnection.
        BusRecorder.waitFor(() -> bus.last(ExternalDeviceState.class).state == ExternalDeviceStateEnum.DISCONNECTED, 5000);

        TransactionResponse response = purchase("1.00");
        assertEquals(TransactionStatesEnum.CONNECTION_ERROR, response.state);
        assertNull(response.responseCode);
    }
}
