/*
 * Runs the dashboard's terminal functions through the menu. run picks an item, optionally confirms
 * its question, follows into PaymentIcmpActivity and returns the text of the final receipt screen.
 * Close batch is followed by two dialogs for the terminal update; the other functions are checked
 * by receipt text and preferences. Stored transactions are read by index in the order they were
 * made, so the order of the calls in a test fixes the indices expected.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.answer;
import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.menu;
import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.shown;
import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.util.EFTUpdateUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.RealSleepSystemClock;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The terminal functions of the dashboard's menu: close batch with the terminal update, subtotal,
 * receipt duplicate and connection test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class TerminalJobsTest {

    private final CardTerminal terminal = new CardTerminal();

    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        terminal.start();
        // Opened after start, so the dashboard reads the preferences that start wrote.
        dashboard = terminal.open(DashboardActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(terminal.app);
    }

    /**
     * Runs the menu item (confirming its question if it asks one) and returns the receipt shown
     * at the end.
     */
    private String run(int title, boolean confirm) {
        menu(dashboard, title);
        // confirm must match whether the item asks a question; answering when no dialog exists
        // throws.
        if (confirm) {
            answer(AlertDialog.BUTTON_POSITIVE);
        }
        PaymentIcmpActivity payment = terminal.follow(dashboard);
        // The receipt screen marks the end of the job and is waited for up to 20 s.
        waitForScreen(payment, ReceiptFragment.class);
        return shown(payment);
    }

    private static void waitForDialog(String message) {
        // Passes only when the newest dialog exists, is showing and has exactly this message. A
        // dialog left over with other text never satisfies it.
        BusRecorder.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 20000);
    }

    @Test
    public void closeBatchThenTheTerminalUpdateItAsksFor() {
        // Committed before the menu is used, so the close batch runs with this flag false.
        prefs().edit().putBoolean("prefCloseBatchTerminalUpdate", false).commit();
        String receipt = run(R.string.close_batch, true);
        assertTrue(receipt, receipt.startsWith("Transaction approved\n") && receipt.contains("CLOSE BATCH\nCOUNT "));
        // The close batch records the terminal's address as the one last closed.
        assertEquals(CardTerminal.ADDRESS, prefs().getString("prefEftLastCloseBatchTerminal", null));

        waitForDialog(terminal.app.getString(R.string.terminal_update_close_batch));
        answer(AlertDialog.BUTTON_POSITIVE);
        // The expected message is two strings joined by a blank line.
        waitForDialog(terminal.app.getString(R.string.icmp_update_sent) + "\n\n" + terminal.app.getString(R.string.icmp_update_sent_approvement));
        answer(AlertDialog.BUTTON_POSITIVE);

        // Index 0 is the close batch and index 1 the update, in the order they ran.
        List<Transaction> transactions = CardTerminal.transactions();
        assertEquals(TransactionTypeEnum.CLOSE_BATCH, transactions.get(0).getTransactionType());
        assertEquals(TransactionStatesEnum.APPROVED, transactions.get(0).getState());
        assertEquals(TransactionTypeEnum.UPDATE, transactions.get(1).getTransactionType());
        assertEquals(TransactionStatesEnum.APPROVED, transactions.get(1).getState());
        assertTrue(EFTUpdateUtils.getInstance().isUpdatedToday(CardTerminal.ADDRESS));
    }

    @Test
    public void subtotalReceiptDuplicateAndConnectionTest() {
        String subtotal = run(R.string.subtotal, false);
        assertTrue(subtotal, subtotal.startsWith("Transaction approved\n") && subtotal.contains("SUBTOTAL\nCOUNT "));

        String test = run(R.string.connection_test, true);
        assertTrue(test, test.contains("HOST TEST"));
        // The connection test also stores the terminal id and the merchant.
        assertEquals("12345678", prefs().getString("prefTerminalIdOfActiveExternalDevice", null));
        assertEquals("STAND-IN SHOP", prefs().getString("currentMerchant", null));

        terminal.payByCard("7.00");
        // Index 2 is this payment, because the subtotal (0) and the connection test (1) were
        // stored before it.
        BusRecorder.waitFor(() -> CardTerminal.transactions().get(2).hasFinalState(), 20000);
        String duplicate = run(R.string.receipt_duplicate, false);
        // The duplicate is of the last payment: amount 7.00, ending with the customer copy,
        // APPROVED and DUPLICATE.
        assertTrue(duplicate, duplicate.contains("AMOUNT 7.00 CZK") && duplicate.endsWith("CUSTOMER COPY\nAPPROVED\nDUPLICATE"));
    }
}
