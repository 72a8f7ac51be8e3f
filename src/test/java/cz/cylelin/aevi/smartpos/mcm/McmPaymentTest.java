/*
 * Robolectric tests of paying by MCM through the overview's button, against the local MCM server
 * that McmServerRule runs for each test. Each payment starts from a calculator-style request for
 * 125.00 CZK and follows the started intent into the payment screen. The test then drives the
 * server (approve, decline or nothing) and waits on the transaction row in TransactionsProvider
 * and on the screen's state label. Other tests cover a dead balancer URL, a refused registration,
 * expiry, and the reversal alarm after a cancel. The payment controller is kept in a field so
 * tearDown can close the screen.
 */
package cz.cylelin.aevi.smartpos.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.service.McmReversalService;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentMcmActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionReverseResponse;
import cz.cylelin.smartpos.bus.event.mcmobile.ResponseStatus;

import java.math.BigDecimal;
import java.security.KeyStore;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * MCM payment from the overview's MCM button: registration, QR code, status polling, receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class McmPaymentTest {

    @Rule
    public final McmServerRule mcm = new McmServerRule();

    /**
     * Set only by payByMcm. It stays null in a test that never reaches the payment screen, which
     * is why tearDown checks it.
     */
    private ActivityController<PaymentMcmActivity> payment;

    @After
    public void tearDown() {
        // leaving the screen stops its polling
        if (payment != null) {
            payment.pause().stop().destroy();
        }
    }

    /**
     * Pays 125.00 CZK by MCM from the overview as the calculator opens it; returns the payment screen.
     */
    private PaymentMcmActivity payByMcm() throws Exception {
        OverviewActivity overview = clickMcm();
        // The payment screen is started only after work off the main thread. The test therefore
        // waits using peek, which leaves the intent queued, and only then takes it with
        // getNextStartedActivity.
        BusRecorder.waitFor(() -> shadowOf(overview).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(overview).getNextStartedActivity();
        assertEquals(PaymentMcmActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives the new activity through create, start and resume, so the screen is live
        // when it is returned.
        payment = Robolectric.buildActivity(PaymentMcmActivity.class, next).setup();
        return payment.get();
    }

    private static OverviewActivity clickMcm() {
        TransactionRequest request = new TransactionRequest();
        request.currency = CurrencyEnum.CZK;
        request.setTransactionAmount(new BigDecimal("125.00"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverviewActivity.class)
                .putExtra("transaction_request", request).putExtra("from_calculator", true)
                .putExtra("payment_activity_title_id", R.string.purchase);
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, intent).setup().get();
        overview.findViewById(R.id.btn_pay_by_mcm).performClick();
        return overview;
    }

    @Test
    public void registeredPaymentShowsItsQrCodeAndEndsWithTheApprovedReceipt() throws Exception {
        PaymentMcmActivity screen = payByMcm();

        // The server records requests in order; the first one is the payment registration.
        JSONObject sent = mcm.server.getRequests().get(0);
        assertEquals("registerPayment", sent.getString("action"));
        JSONObject body = sent.getJSONObject("request");
        // The amount is sent in minor units: 125.00 CZK becomes 12500.
        assertEquals(12500, body.getInt("amount"));
        assertEquals("M-77", sent.getJSONObject("header").getString("merchantId"));
        // the digest is SHA1withRSA over the fields, by the key in the app's keystore
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // The keystore is loaded from the library's raw resource, and the certificate under the
        // alias testkey checks the header digest.
        keyStore.load(screen.getResources().openRawResource(cz.cylelin.smartpos.R.raw.keystore), "KEYSTORE_PASSWORD".toCharArray());
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(keyStore.getCertificate("testkey"));
        // The signed text joins the fields in this order: order number, terminal id T-5 from the
        // rule's preferences, amount 12500, currency code, description, detail, validity.
        // optString yields an empty string for an absent optional field, so such a field adds
        // nothing.
        signature.update((body.optString("merOrderNumber") + "T-5" + "12500" + body.getString("currencyCode")
                + body.getString("description") + body.optString("detail") + body.getString("validity")).getBytes());
        // The digest travels as URL-safe Base64, so it is decoded with that flag before verifying.
        assertTrue(signature.verify(Base64.decode(sent.getJSONObject("header").getString("digest"), Base64.URL_SAFE)));

        TransactionsProvider transactions = new TransactionsProvider(screen);
        Transaction transaction = transactions.getAll().get(0);
        long paymentId = transaction.getPaymentId();
        // The server's record under this id carries the same transactionId, so the stored payment
        // id is the server's id.
        assertEquals(mcm.server.getPayment(paymentId).transactionId, paymentId);
        // the code holds the payment id (the answer's pairing URL is not kept)
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The pixels are read row by row into one ARGB array, which is the layout that
        // RGBLuminanceSource expects for ZXing to decode. The decoded text must be the payment id
        // written in decimal.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(String.valueOf(paymentId), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        mcm.server.approve(paymentId, "A1B2C3");
        // Approval reaches the app only through its status polling. The test waits first for the
        // stored state, then separately for the receipt view on the screen.
        BusRecorder.waitFor(() -> transactions.getByMcmPaymentId(paymentId).getState() == TransactionStatesEnum.APPROVED, 10000);
        assertEquals("A1B2C3", transactions.getByMcmPaymentId(paymentId).getAuthCode());
        BusRecorder.waitFor(() -> screen.findViewById(R.id.receipt) != null, 10000);
        assertEquals("Transaction approved", ((TextView) screen.findViewById(R.id.lbl_state)).getText().toString());
    }

    @Test
    public void paymentApprovedAfterTheScreenWasStoppedAndStartedAgainIsShownApproved() throws Exception {
        PaymentMcmActivity screen = payByMcm();
        // screen off and on again
        payment.pause().stop().restart().resume();

        // The approval comes only after the restart, so the result has to reach the screen through
        // whatever runs again after resume.
        TransactionsProvider transactions = new TransactionsProvider(screen);
        long paymentId = transactions.getAll().get(0).getPaymentId();
        mcm.server.approve(paymentId, "A1B2C3");
        BusRecorder.waitFor(() -> transactions.getByMcmPaymentId(paymentId).getState() == TransactionStatesEnum.APPROVED, 10000);
        BusRecorder.waitFor(() -> screen.findViewById(R.id.receipt) != null, 10000);
        assertEquals("Transaction approved", ((TextView) screen.findViewById(R.id.lbl_state)).getText().toString());
    }

    @Test
    public void failedCallSwitchesToBalancerBAndTheDeclineIsShown() throws Exception {
        SharedPreferences prefs = SmartPosApp.getInstance().getPreferences();
        // URL A gets a port that freePort found free and then released, so nothing listens there
        // and the call to balancer A fails.
        prefs.edit().putString("prefMcmDirectApiUrlA", "http://127.0.0.1:" + McmServerRule.freePort() + "/directapi/").commit();
        PaymentMcmActivity screen = payByMcm();
        // The switch to the second balancer is recorded in preferences as LOCATION_B, and
        // registration still succeeds through URL B.
        assertEquals("LOCATION_B", prefs.getString("prefMcmCurrentBalancerLocation", null));

        TransactionsProvider transactions = new TransactionsProvider(screen);
        long paymentId = transactions.getAll().get(0).getPaymentId();
        mcm.server.decline(paymentId);
        BusRecorder.waitFor(() -> transactions.getByMcmPaymentId(paymentId).getState() == TransactionStatesEnum.DECLINED, 10000);
        assertEquals("Transaction declined", ((TextView) screen.findViewById(R.id.lbl_state)).getText().toString());
        // After a decline the repeat button is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_payment_repeat).getVisibility());
    }

    @Test
    public void paymentRefusedByTheServerShowsTheCredentialsError() throws Exception {
        // An empty merchant id makes the server refuse the payment. The wait needs exactly two
        // recorded requests together with the message dialog under the "dialog" tag.
        SmartPosApp.getInstance().getPreferences().edit().putString("prefMcmMerchantId", "").commit();
        OverviewActivity overview = clickMcm();
        BusRecorder.waitFor(() -> mcm.server.getRequests().size() == 2
                && overview.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment, 10000);

        DialogFragment dialog = (DialogFragment) overview.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(overview.getString(R.string.warning_message_wrong_credentials),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
        // No payment screen is started and no transaction row is stored for a refused payment.
        assertNull(shadowOf(overview).getNextStartedActivity());
        assertTrue(new TransactionsProvider(overview).getAll().isEmpty());
    }

    @Test
    public void paymentLeftUnpaidPastItsValidityExpires() throws Exception {
        // The validity is stored as the string "1". With no approval, the transaction should reach
        // EXPIRED within the 10 second wait.
        SmartPosApp.getInstance().getPreferences().edit().putString("prefMcmTransactionValidity", "1").commit();
        PaymentMcmActivity screen = payByMcm();

        TransactionsProvider transactions = new TransactionsProvider(screen);
        long paymentId = transactions.getAll().get(0).getPaymentId();
        BusRecorder.waitFor(() -> transactions.getByMcmPaymentId(paymentId).getState() == TransactionStatesEnum.EXPIRED, 10000);
        assertEquals("Transaction expired", ((TextView) screen.findViewById(R.id.lbl_state)).getText().toString());
        // An expired payment is not marked for reversal.
        assertFalse(transactions.getByMcmPaymentId(paymentId).isReversal());
    }

    @Test
    public void paymentCancelledWhileWaitingIsReversedByTheAlarmsUntilTheServerTakesIt() throws Exception {
        SharedPreferences prefs = SmartPosApp.getInstance().getPreferences();
        prefs.edit().putString("prefMcmReversalTimeout", "0").commit();
        PaymentMcmActivity screen = payByMcm();
        TransactionsProvider transactions = new TransactionsProvider(screen);
        long paymentId = transactions.getAll().get(0).getPaymentId();

        // Home asks for confirmation in a dialog fragment tagged "dialog". Its positive button
        // cancels the payment, finishes the screen and leaves the row in REVERSAL with the
        // reversal flag set.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Transaction cancelled = transactions.getByMcmPaymentId(paymentId);
        assertEquals(TransactionStatesEnum.REVERSAL, cancelled.getState());
        assertTrue(cancelled.isReversal());

        // a reversal that the server refuses leaves the transaction waiting for the next alarm
        prefs.edit().putString("prefMcmMerchantId", "").commit();
        List<McmTransactionReverseResponse> answers = new ArrayList<>();
        // The recorder is on the shared bus only around the first alarm run. The finally block
        // unregisters it even if the wait times out, so it cannot see later events.
        Object recorder = new Object() {
            @Subscribe public void on(McmTransactionReverseResponse e) { answers.add(e); }
        };
        SmartPosBus.getBus().register(recorder);
        try {
            runReversalAlarm(() -> !answers.isEmpty());
        } finally {
            SmartPosBus.getBus().unregister(recorder);
        }
        assertEquals(ResponseStatus.FAIL, answers.get(0).status);
        assertEquals(TransactionStatesEnum.REVERSAL, transactions.getByMcmPaymentId(paymentId).getState());
        assertTrue(transactions.getByMcmPaymentId(paymentId).isReversal());

        // With the rule's merchant id restored, the second run of the same alarm is accepted. The
        // server marks the payment reversed, and the row becomes DECLINED with its reversal flag
        // cleared.
        prefs.edit().putString("prefMcmMerchantId", "M-77").commit();
        runReversalAlarm(() -> transactions.getByMcmPaymentId(paymentId).getState() == TransactionStatesEnum.DECLINED);
        assertTrue(mcm.server.getPayment(paymentId).isReversed());
        assertFalse(transactions.getByMcmPaymentId(paymentId).isReversal());
    }

    /**
     * Starts the reversal service with the alarm that switching MCM on set, until the condition holds.
     */
    private static void runReversalAlarm(BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled, so the same alarm intent can be run
        // twice within one test.
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(McmReversalService.class.getName(), alarm.getComponent().getClassName());
        // The service is built from the alarm's own intent and started with flags 0 and start id
        // 1.
        ServiceController<McmReversalService> reversal = Robolectric.buildService(McmReversalService.class, alarm).create().startCommand(0, 1);
        try {
            BusRecorder.waitFor(done, 10000);
        } finally {
            // The service is destroyed even when the wait times out, so each run builds a fresh
            // instance.
            reversal.destroy();
        }
    }
}
