/*
 * Drives card purchases end to end under Robolectric. Each test has CardTerminal open the overview
 * with an amount, press the card button and follow into PaymentIcmpActivity. It then steps through
 * the payment fragments, waiting until each screen type is resumed before touching it. Results are
 * checked on the first stored transaction, its receipts and the state-plus-message text that shown
 * reads. start must run before any activity opens so that the service binding and preferences are
 * in place, and stop destroys every activity the helper opened.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.shown;
import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.RealSleepSystemClock;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Card purchases from the overview's card button through the payment screen and the terminal
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class CardPaymentTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own helper and its own list
     * of opened activities.
     */
    private final CardTerminal terminal = new CardTerminal();

    @Before
    public void setUp() {
        terminal.start();
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    /**
     * Each test makes exactly one payment on a fresh store, so index 0 is that payment; get throws
     * if nothing has been stored yet.
     */
    private Transaction transaction() {
        return CardTerminal.transactions().get(0);
    }

    /**
     * Draws a stroke on the signature pad and confirms it.
     */
    private void sign(PaymentIcmpActivity activity) {
        // The signature fragment appears only after the terminal asks for a signature, so waiting
        // first keeps the touches off an earlier screen.
        SignFragment signing = waitForScreen(activity, SignFragment.class);
        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {60, 40}, {100, 30}, {140, 60}};
        for (int i = 0; i < points.length; i++) {
            // All events share down time t and follow 10 ms apart: DOWN at t, MOVE at t+10 and
            // t+20, UP at t+30. The view gets one continuous stroke, which is what later makes the
            // saved signature file non-empty.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            signing.signatureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, points[i][0], points[i][1], 0));
        }
        signing.getView().findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Presses accept or reject, given as a button id, on the signature confirmation screen once it
     * is resumed.
     */
    private void answerSignature(PaymentIcmpActivity activity, int button) {
        waitForScreen(activity, ConfirmSignatureFragment.class).getView().findViewById(button).performClick();
    }

    @Test
    public void signedPurchaseIsApprovedWithReceiptsSignatureAndCashReceipt() {
        PaymentIcmpActivity activity = terminal.payByCard("600.00");
        sign(activity);
        waitForScreen(activity, ConfirmSignatureFragment.class);
        // The shown text is passed as the assertion message so that a failure prints what was
        // actually on screen.
        assertTrue(shown(activity), shown(activity).startsWith("Transaction in process\nDoes the signature match"));
        answerSignature(activity, R.id.btn_accept);
        waitForScreen(activity, ReceiptFragment.class);

        Transaction t = transaction();
        assertEquals(TransactionTypeEnum.PURCHASE, t.getTransactionType());
        assertEquals(TransactionStatesEnum.APPROVED, t.getState());
        // The TreeMap orders receipts by type, so keySet's string is ascending whatever order the
        // store returns; a repeated type would keep only its last text.
        Map<Integer, String> receipts = new TreeMap<>();
        for (TransactionReceipt receipt : t.getTransactionReceipts()) {
            receipts.put(receipt.getType(), receipt.getText());
        }
        assertEquals("[0, 1, 998, 999]", receipts.keySet().toString());
        assertTrue(receipts.get(0).contains("AMOUNT 600.00 CZK\nTRANSACTION " + t.getPaymentIdCard() + "\nMERCHANT COPY\nAPPROVED"));
        assertTrue(receipts.get(1).contains("CUSTOMER COPY\nAPPROVED"));
        // The signature file is resolved in the app's files directory; a non-zero length means the
        // stroke drawn by sign was saved.
        assertTrue(new File(activity.getFilesDir(), t.getSignatureFileName()).length() > 0);
        assertNotNull(t.getDocumentHeader().getDocumentNumber());
        // the cash receipt is the one shown to the customer
        assertEquals("Transaction approved\n" + receipts.get(998), shown(activity));
    }

    @Test
    public void rejectedSignatureDeclinesAndOffersToPayOtherwise() {
        PaymentIcmpActivity activity = terminal.payByCard("600.00");
        sign(activity);
        answerSignature(activity, R.id.btn_reject);
        ReceiptFragment receipt = waitForScreen(activity, ReceiptFragment.class);
        // The repeat button turns visible some time after the receipt screen resumes, so the test
        // waits up to 5 s for it.
        BusRecorder.waitFor(() -> receipt.getView().findViewById(R.id.btn_payment_repeat).getVisibility() == View.VISIBLE, 5000);

        Transaction t = transaction();
        assertEquals(TransactionStatesEnum.DECLINED, t.getState());
        // The rejected signature is stored with response code 17, and, unlike the approved case,
        // no document number is issued.
        assertEquals(Integer.valueOf(17), t.getResponseCode());
        assertNull(t.getDocumentHeader().getDocumentNumber());
        assertTrue(shown(activity), shown(activity).startsWith("Transaction declined\n"));
        // a purchase is repeated from the overview, where another method can be chosen
        receipt.getView().findViewById(R.id.btn_payment_repeat).performClick();
        // The click finishes the payment activity; the test passes once isFinishing turns true
        // within 5 s.
        BusRecorder.waitFor(activity::isFinishing, 5000);
    }

    @Test
    public void lostResponseIsRecoveredFromTheLastResponseDuplicate() {
        // Set before payByCard, so the first response of this purchase is the one damaged.
        terminal.terminal().damageNextResponse();
        PaymentIcmpActivity activity = terminal.payByCard("12.34");
        // The test waits on the stored state rather than on a screen, with 20 s, because recovery
        // needs a further request to the terminal.
        BusRecorder.waitFor(() -> transaction().getState() == TransactionStatesEnum.APPROVED, 20000);

        assertTrue(transaction().getTransactionReceipts().iterator().next().getText().contains("TRANSACTION " + transaction().getPaymentIdCard()));
        // The full request list is the failure message; the presence of "sL" shows the app asked
        // the terminal again instead of giving up.
        assertTrue(terminal.terminal().getRequests().toString(), terminal.terminal().getRequests().contains("sL"));
        waitForScreen(activity, PaymentCardShowMessageFragment.class);
        assertTrue(shown(activity), shown(activity).startsWith("Transaction approved"));
    }
}
