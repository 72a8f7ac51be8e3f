/*
 * Drives the order overview from a basket and from the calculator, then checks the totals, the VAT
 * rows, the input limits and the payment start. Each test first puts the screen into the shared
 * overview field, because text and vatRows read views from it. Background recalculation lands on
 * the main looper, so the checks that follow a change wait through Shop.waitFor instead of
 * asserting at once. The payment buttons start an activity that is not run here; the test reads
 * the transaction id from that intent and loads the stored transaction and document header from
 * the database.
 */
package cz.cylelin.aevi.smartpos.selling;

import static cz.cylelin.aevi.smartpos.selling.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.payment.card.PaymentIcmpActivity;
import cz.cylelin.aevi.smartpos.payment.cash.PaymentCashActivity;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class OverviewTest {

    /**
     * Assigned at the start of each test; text and vatRows fail with a NullPointerException until
     * then.
     */
    private OverviewActivity overview;

    private String text(int id) {
        return ((TextView) overview.findViewById(id)).getText().toString();
    }

    /**
     * Each row becomes its label, a space and its value, for example "VAT 21% 10.42 CZK", so a
     * whole VAT breakdown can be compared as one list in on-screen order.
     */
    private List<String> vatRows() {
        ViewGroup rows = (ViewGroup) overview.findViewById(R.id.vat_rows_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.vat_label)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.vat_value)).getText());
        }
        return texts;
    }

    /**
     * Opens a VAT-paying shop and creates every Czech VAT rate, so that getByValue finds 21 and
     * 10. Beer is 30 CZK at 21% and Bread is 22 CZK at 10%.
     */
    private static DashboardActivity shopWithVat() {
        DashboardActivity dashboard = Shop.open(true);
        VatProvider vats = new VatProvider(dashboard);
        for (VatItem vat : CountryEnum.CZE.getVATRatesFor()) {
            vats.create(vat);
        }
        Shop.article(dashboard, "Beer", "30", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, vats.getByValue(new BigDecimal(21)));
        Shop.article(dashboard, "Bread", "22", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, vats.getByValue(new BigDecimal(10)));
        return dashboard;
    }

    @Test
    public void theBasketIsTotalledWithDiscountAndPaidInCash() {
        // Two taps on Beer and one on Bread give 2 × 30 + 22 = 82 CZK.
        overview = Shop.sell(shopWithVat(), "Beer", "Beer", "Bread");
        assertEquals("82.00 CZK", text(R.id.basket_price));
        assertEquals(List.of("VAT 10% 2.00 CZK", "VAT 21% 10.42 CZK"), vatRows());
        assertEquals(View.GONE, overview.findViewById(R.id.btn_pay_by_card).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.description_layout).getVisibility());

        // the discount is recomputed in the background; more than two digits are cut with an error
        EditText discount = (EditText) overview.findViewById(R.id.discount_edit_text);
        discount.setText("10");
        // With a 10% discount, 82 × 0.9 = 73.80, and each VAT row is recalculated as well.
        Shop.waitFor(() -> text(R.id.final_price).equals("73.80 CZK"));
        assertEquals(List.of("VAT 10% 1.80 CZK", "VAT 21% 9.37 CZK"), vatRows());
        discount.setText("150");
        // The field keeps only the first two digits, so "150" becomes 15, and 82 × 0.85 = 69.70.
        Shop.waitFor(() -> text(R.id.final_price).equals("69.70 CZK"));
        assertEquals("15", discount.getText().toString());
        assertEquals(overview.getString(R.string.warning_message_discount_value_not_allowed), discount.getError());

        // the profile's variable symbol has 1 to 10 digits
        EditText symbol = (EditText) overview.findViewById(R.id.variable_symbol_edit_text);
        // Eleven digits are typed and only the first ten are kept.
        symbol.setText("12345678901");
        assertEquals("1234567890", symbol.getText().toString());
        assertEquals(overview.getString(R.string.variable_symbol_too_long, 10), symbol.getError());

        // cash: the amount is rounded to whole crowns
        overview.findViewById(R.id.btn_pay_by_cash).performClick();
        // Runs the click's queued work before the started activity is read.
        idle();
        Intent cash = shadowOf(overview).getNextStartedActivity();
        assertEquals(PaymentCashActivity.class.getName(), cash.getComponent().getClassName());
        // The transaction id travels in the "transactionIdDb" extra; 0 is only the default when
        // the extra is absent.
        Transaction transaction = new TransactionsProvider(overview).getById(cash.getIntExtra("transactionIdDb", 0));
        // Cash rounds the 69.70 on screen to a whole 70 crowns.
        assertEquals(new BigDecimal(70), transaction.getAmount());
        assertEquals(PaymentMethodEnum.CASH, transaction.getPaymentMethod());
        assertEquals("1234567890", transaction.getVariableSymbol());
        // Repeated taps are grouped into counts, in basket order.
        assertEquals("2x Beer, 1x Bread", transaction.getItemsDetail());
        DocumentHeader header = new DocumentHeaderProvider(overview).getLastDocumentHeader();
        // The transaction points to the header that was written last.
        assertEquals(header.getUid(), transaction.getDocumentHeader().getUid());
        assertEquals(new BigDecimal(70), header.getTotalPriceWithVat());
        // Two lines, one per article, although three pieces were sold.
        assertEquals(2, header.getItems().size());
    }

    @Test
    public void fromTheCalculatorTheVatRateAndDescriptionAreChosenAndTheCardPaymentStarts() {
        DashboardActivity dashboard = shopWithVat();
        // Cards and ICMP are switched on so that the card button is offered, and the history is
        // filled to five entries to show that the oldest is dropped.
        SettingsHelper.getInstance().setCardsActivated(true);
        SettingsHelper.getInstance().activateIcmp();
        SettingsHelper.getInstance().setPaymentDescriptionHistory(new ArrayList<>(List.of("d1", "d2", "d3", "d4", "d5")));
        // Keys 1, 0, 0 enter an amount of 100 CZK.
        overview = Shop.calculate(dashboard, R.id.btn_number_1, R.id.btn_number_0, R.id.btn_number_0);
        // the highest rate first, then the one chosen, which is remembered
        Shop.waitFor(() -> !vatRows().isEmpty());
        // 100 CZK that includes 21% VAT holds 100 × 21 / 121 = 17.355, shown as 17.36.
        assertEquals("21%", text(R.id.vat_text));
        assertEquals(List.of("VAT 21% 17.36 CZK"), vatRows());
        overview.findViewById(R.id.vat_layout).performClick();
        idle();
        AlertDialog vats = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 of the rate list is 10%; the click below relies on that position.
        assertEquals("10%", vats.getListView().getAdapter().getItem(1).toString());
        shadowOf(vats.getListView()).performItemClick(1);
        // At 10% the VAT is 100 × 10 / 110 = 9.0909, shown as 9.09.
        Shop.waitFor(() -> vatRows().equals(List.of("VAT 10% 9.09 CZK")));
        assertEquals("10%", text(R.id.vat_text));
        assertEquals(new VatProvider(overview).getByValue(BigDecimal.TEN).getUid(), SettingsHelper.getInstance().getLastUsedVat());

        // Opens the description dialog; the positive button below applies the typed text.
        overview.findViewById(R.id.description_text).performClick();
        idle();
        AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) description.findViewById(R.id.payment_description_edit_text)).setText("Lunch");
        description.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Lunch", text(R.id.description_text));

        overview.findViewById(R.id.btn_pay_by_card).performClick();
        idle();
        Intent card = shadowOf(overview).getNextStartedActivity();
        assertEquals(PaymentIcmpActivity.class.getName(), card.getComponent().getClassName());
        // the history keeps the last five descriptions, newest first
        assertEquals(List.of("Lunch", "d1", "d2", "d3", "d4"), SettingsHelper.getInstance().getPaymentDescriptionHistory());
        Transaction transaction = new TransactionsProvider(overview).getById(card.getIntExtra("transactionIdDb", 0));
        assertEquals(PaymentMethodEnum.CARD, transaction.getPaymentMethod());
        assertEquals("Lunch", transaction.getDescriptions());
        // compareTo ignores the scale, so 100 and 100.00 both pass.
        assertEquals(0, new BigDecimal(100).compareTo(transaction.getAmount()));
        // The header keeps the VAT to three decimals, 9.091, while the screen shows two.
        assertEquals(0, new BigDecimal("9.091").compareTo(transaction.getDocumentHeader().getTotalVat()));
    }
}
