/*
 * Covers the cash payment screen: too little money is refused, change is computed, and the
 * approved transaction is stored with its cash receipt. It also covers cancelling and the refund
 * path that pays money back. payCash() rings up a sale through Shop and presses the cash button,
 * leaving the cash activity in a field that text(), note() and stored() read. stored() loads the
 * transaction by the database id carried in the cash activity's intent, so the tests check what
 * was saved, not only what is shown.
 */
package cz.cylelin.aevi.smartpos.selling;

import static cz.cylelin.aevi.smartpos.selling.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.payment.cash.NegativeTransactionOverviewFragment;
import cz.cylelin.aevi.smartpos.payment.cash.PaymentCashActivity;
import cz.cylelin.aevi.smartpos.payment.cash.PaymentCashReceiptFragment;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.RefundActivity;
import cz.cylelin.aevi.smartpos.ui.view.BankNoteView;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class CashPaymentTest {

    private PaymentCashActivity cash;

    private String text(int id) {
        return ((TextView) cash.findViewById(id)).getText().toString();
    }

    /**
     * Banknote buttons sit in rows inside the notes container. Each label is the value, a line
     * break and CZK, so only CZK notes can be found. Pending work runs after the click, so the
     * amounts are updated before returning.
     */
    private void note(String value) {
        ViewGroup notes = (ViewGroup) cash.findViewById(R.id.notes);
        for (int r = 0; r < notes.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) notes.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (((BankNoteView) row.getChildAt(i)).getText().toString().equals(value + "\nCZK")) {
                    row.getChildAt(i).performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no note " + value);
    }

    private Transaction stored() {
        // A missing extra gives id 0; a removed transaction comes back as null, which the
        // cancelling test checks.
        return new TransactionsProvider(cash).getById(cash.getIntent().getIntExtra("transactionIdDb", 0));
    }

    /** Rings up 2 beers and a bread (82 CZK) and pays in cash. */
    private void payCash() {
        DashboardActivity dashboard = Shop.open(false);
        Shop.article(dashboard, "Beer", "30", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, VatItem.NO_VAT_ITEM);
        Shop.article(dashboard, "Bread", "22", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, VatItem.NO_VAT_ITEM);
        // 2 × 30 + 22 gives the 82 CZK; neither article carries VAT.
        OverviewActivity overview = Shop.sell(dashboard, "Beer", "Beer", "Bread");
        overview.findViewById(R.id.btn_pay_by_cash).performClick();
        idle();
        cash = Shop.next(overview, PaymentCashActivity.class);
    }

    @Test
    public void tooLittleIsRefusedAndEnoughGivesTheChangeAndTheCashReceipt() {
        payCash();
        assertEquals("82 CZK", text(R.id.amount_text));
        note("50");
        assertEquals("50", text(R.id.amount_received_edit_text));
        // 50 received against 82 leaves −32, shown with a Unicode minus sign.
        assertEquals("\u221232 CZK", text(R.id.return_amount_text));
        cash.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(cash.getString(R.string.received_amount_too_low), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused confirm leaves the stored transaction in CREATED.
        assertEquals(TransactionStatesEnum.CREATED, stored().getState());

        // banknotes add up; a typed amount replaces them
        note("50");
        // The second 50 note makes 100, and 100 − 82 = 18.
        assertEquals("18 CZK", text(R.id.return_amount_text));
        ((EditText) cash.findViewById(R.id.amount_received_edit_text)).setText("200");
        idle();
        // The typed 200 replaces the note sum: 200 − 82 = 118.
        assertEquals("118 CZK", text(R.id.return_amount_text));
        cash.findViewById(R.id.btn_confirm).performClick();
        idle();

        Transaction transaction = stored();
        assertEquals(TransactionStatesEnum.APPROVED, transaction.getState());
        TransactionReceipt receipt = transaction.getTransactionReceipts().iterator().next();
        assertEquals(ReceiptTypeEnum.CASH_RECEIPT.getCode(), receipt.getType());
        // The two beers print as quantity × unit price and a line total; the fixed spacing is part
        // of the expected text.
        assertTrue(receipt.getText(), receipt.getText().contains("  2\u00d730.00                  60.00\n"));
        assertTrue(receipt.getText(), receipt.getText().contains("Paid cash             200.00 CZK\nTo return             118.00 CZK\n"));
        // the receipt screen shows it
        assertTrue(cash.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof PaymentCashReceiptFragment);
        // The receipt view's second child holds the same text as the stored receipt.
        assertEquals(receipt.getText(), ((TextView) ((ViewGroup) cash.findViewById(R.id.receipt)).getChildAt(1)).getText().toString());
        assertEquals("82.00 CZK", text(R.id.text_price));
        // done: back to the dashboard
        cash.findViewById(R.id.layout_state).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cash.isFinishing());
    }

    @Test
    public void tooLittleIsRefusedAlsoInACountryWithoutCashReceipts() {
        payCash();
        // The country is changed after the cash screen is already open, and the refusal must still
        // hold.
        SettingsHelper.getInstance().setCompanyCountry(CountryEnum.SVK);
        note("50");
        cash.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(TransactionStatesEnum.CREATED, stored().getState());
        assertEquals(cash.getString(R.string.received_amount_too_low), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cancellingDropsTheUnfinishedTransaction() {
        payCash();
        cash.findViewById(R.id.btn_cancel).performClick();
        idle();
        // Confirming the cancel dialog removes the transaction from the database, so stored()
        // finds nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(stored());
        assertTrue(cash.isFinishing());
    }

    @Test
    public void aMoneyBackSaleShowsTheAmountToHandBack() {
        DashboardActivity dashboard = Shop.open(false);
        // Saves CZK as the default currency, matching the CZK amount expected below.
        PaymentHelper.saveDefaultCurrency(dashboard, CurrencyEnum.CZK);
        ListView menu = (ListView) dashboard.findViewById(R.id.drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The refund entry is found by its label in the dashboard's drawer list.
            if (menu.getAdapter().getItem(i).toString().equals(dashboard.getString(R.string.refund))) {
                shadowOf(menu).performItemClick(i);
            }
        }
        RefundActivity refund = Shop.next(dashboard, RefundActivity.class);
        // Keys 5 and 0 enter 50, shown later as 50.00 CZK.
        refund.findViewById(R.id.btn_number_5).performClick();
        refund.findViewById(R.id.btn_number_0).performClick();
        refund.findViewById(R.id.btn_confirm).performClick();
        OverviewActivity overview = Shop.next(refund, OverviewActivity.class);
        // the refunded document's number has at most 10 digits
        EditText number = (EditText) overview.findViewById(R.id.document_number);
        number.setText("123456789012");
        // Only the first 10 of the 12 digits are kept, and the too-long error carries 10 as its
        // argument.
        assertEquals("1234567890", number.getText().toString());
        assertEquals(overview.getString(R.string.document_number_too_long, 10), number.getError());
        overview.findViewById(R.id.btn_pay_by_cash).performClick();
        idle();

        cash = Shop.next(overview, PaymentCashActivity.class);
        // For a refund, the cash screen first shows the negative transaction overview, and
        // confirming needs no banknotes.
        assertTrue(cash.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof NegativeTransactionOverviewFragment);
        assertEquals("50.00 CZK", text(R.id.amount_text));
        cash.findViewById(R.id.btn_confirm).performClick();
        idle();
        Transaction transaction = stored();
        assertEquals(TransactionStatesEnum.APPROVED, transaction.getState());
        // The cut-down number is the one stored as the original document number and printed on the
        // receipt.
        assertEquals(new BigInteger("1234567890"), transaction.getDocumentHeader().getOriginalDocumentNumber());
        String receipt = transaction.getTransactionReceipts().iterator().next().getText();
        assertTrue(receipt, receipt.contains("Refund of no.: 1234567890\n"));
        assertTrue(receipt, receipt.contains("To refund              50.00 CZK\n"));
        assertTrue(cash.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof PaymentCashReceiptFragment);
    }
}
