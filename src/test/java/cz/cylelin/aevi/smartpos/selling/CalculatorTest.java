/*
 * Checks the calculator path from the dashboard. The first opening shows a currency list, and the
 * chosen currency and the evaluated expression travel in the intent to the overview screen. The
 * choice is remembered for the next opening. Shop opens the dashboard and hands back the activity
 * it started next.
 */
package cz.cylelin.aevi.smartpos.selling;

import static cz.cylelin.aevi.smartpos.selling.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CalculatorActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Test
    public void anExpressionGivesTheAmountInTheCurrencyChosenOnce() {
        DashboardActivity dashboard = Shop.open(false);
        dashboard.getController().openCalculator();
        CalculatorActivity calculator = Shop.next(dashboard, CalculatorActivity.class);

        // The currency dialog is taken as the latest alert dialog, and its items are scanned for
        // EUR; without an EUR entry getItem would run past the end of the list.
        AlertDialog currencies = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = currencies.getListView();
        int eur = 0;
        while (!list.getAdapter().getItem(eur).toString().equals("EUR")) {
            eur++;
        }
        shadowOf(list).performItemClick(eur);
        idle();
        assertFalse(currencies.isShowing());

        // The keys spell 12.50 + 3 × 2, and the expected 18.50 is 12.50 + 6, so multiplication is
        // evaluated before addition; left to right would give 31.00.
        for (int key : new int[]{R.id.btn_number_1, R.id.btn_number_2, R.id.btn_decimal_point, R.id.btn_number_5, R.id.btn_number_0,
                R.id.btn_plus, R.id.btn_number_3, R.id.btn_multiply, R.id.btn_number_2}) {
            calculator.findViewById(key).performClick();
        }
        calculator.findViewById(R.id.btn_confirm).performClick();
        Intent overview = shadowOf(calculator).getNextStartedActivity();
        assertEquals(OverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(true, overview.getBooleanExtra("from_calculator", false));
        TransactionRequest request = overview.getParcelableExtra("transaction_request");
        // compareTo ignores scale, so 18.5 and 18.50 both pass.
        assertEquals(0, new BigDecimal("18.50").compareTo(request.getTransactionAmount()));
        assertSame(CurrencyEnum.EUR, request.currency);

        // the next time the currency is kept and not asked for
        dashboard.getController().openCalculator();
        calculator = Shop.next(dashboard, CalculatorActivity.class);
        // The latest dialog is still the same object, which shows that no new currency dialog was
        // created.
        assertSame(currencies, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("EUR", ((Spinner) calculator.findViewById(R.id.currency_spinner)).getSelectedItem().toString());
    }
}
