/*
 * Runs a refund and then its reversal from the dashboard menu, through the amount keys, the
 * overview and the payment activity. It also checks that a blocked device opens none of these.
 * Every screen change goes through CardTerminal.follow. An operation counts as done when the
 * stored transaction at its expected index exists and has a final state. setUp adds CZK as the
 * default currency to the preferences that CardTerminal.start writes.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.menu;
import static cz.cylelin.aevi.smartpos.payment.card.CardTerminal.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.RealSleepSystemClock;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Refund and reversal of the last card payment, from the dashboard's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class RefundReverseTest {

    private final CardTerminal terminal = new CardTerminal();

    @Before
    public void setUp() {
        terminal.start();
        // Runs after start because terminal.app is set only there.
        PaymentHelper.saveDefaultCurrency(terminal.app, CurrencyEnum.CZK);
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    /**
     * Polls until the list has more than index entries and that entry is final, up to 20 s, then
     * rereads it. Index 0 is the refund and 1 the reversal.
     */
    private Transaction waitForEnd(int index) {
        BusRecorder.waitFor(() -> CardTerminal.transactions().size() > index
                && CardTerminal.transactions().get(index).hasFinalState(), 20000);
        return CardTerminal.transactions().get(index);
    }

    @Test
    public void refundIsConfirmedOnTheCardAndThenReversed() {
        DashboardActivity dashboard = terminal.open(DashboardActivity.class, new Intent());
        menu(dashboard, R.string.refund);
        Activity refund = terminal.follow(dashboard);
        // The keys 4 then 5 enter 45, the amount checked on the stored refund.
        for (int key : new int[] {R.id.btn_number_4, R.id.btn_number_5}) {
            refund.findViewById(key).performClick();
        }
        refund.findViewById(R.id.btn_confirm).performClick();
        Activity overview = terminal.follow(refund);
        overview.findViewById(R.id.btn_pay_by_card).performClick();
        PaymentIcmpActivity payment = terminal.follow(overview);
        // A refund waits for acceptance on the card confirmation screen before it completes.
        waitForScreen(payment, ConfirmationCardFragment.class).getView().findViewById(R.id.btn_accept).performClick();

        Transaction refunded = waitForEnd(0);
        assertEquals(TransactionTypeEnum.REFUND, refunded.getTransactionType());
        assertEquals(TransactionStatesEnum.APPROVED, refunded.getState());
        // compareTo ignores scale, so a stored 45.00 still equals 45.
        assertEquals(0, new BigDecimal("45").compareTo(refunded.getAmount()));

        menu(dashboard, R.string.transaction_reverse);
        Activity reverse = terminal.follow(dashboard);
        // The reverse screen opens already holding the last card payment's id, here the refund's.
        assertEquals(refunded.getPaymentIdCard(), ((TextView) reverse.findViewById(R.id.edit_text_transaction_id)).getText().toString());
        reverse.findViewById(R.id.btn_confirm).performClick();
        // The reversal's activity is not kept; its outcome is read from the store.
        terminal.follow(reverse);

        Transaction reversal = waitForEnd(1);
        assertEquals(TransactionTypeEnum.REVERSE, reversal.getTransactionType());
        assertEquals(TransactionStatesEnum.APPROVED, reversal.getState());
        // the reversal carries the refund's id, which leaves the refund out of the statistics
        assertEquals(refunded.getPaymentIdCard(), reversal.getPaymentIdCard());
        List<String> requests = terminal.terminal().getRequests();
        // Only the last two request codes are checked: R and then X, in that order. subList throws
        // if fewer than two requests were sent.
        assertEquals("[R, X]", requests.subList(requests.size() - 2, requests.size()).toString());
    }

    @Test
    public void blockedDeviceRefusesCardActions() {
        // Committed before any activity opens, so the overview and the dashboard read the blocked
        // state when they are created.
        PreferenceManager.getDefaultSharedPreferences(terminal.app).edit().putBoolean("prefSmartPosIsBlocked", true)
                .putString("prefEftLastPaymentId", "1000001").commit();
        TransactionRequest request = new TransactionRequest();
        request.currency = CurrencyEnum.CZK;
        request.setTransactionAmount(BigDecimal.TEN);
        Activity overview = terminal.open(OverviewActivity.class, new Intent().putExtra("transaction_request", request));
        assertEquals(View.GONE, overview.findViewById(R.id.btn_pay_by_card).getVisibility());

        DashboardActivity dashboard = terminal.open(DashboardActivity.class, new Intent());
        menu(dashboard, R.string.refund);
        menu(dashboard, R.string.transaction_reverse);
        // Neither menu item started an activity or showed any dialog.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
