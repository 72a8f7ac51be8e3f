package cz.cylelin.aevi.smartpos.transactions.sales;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.math.BigDecimal;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    @Before
    public void setUp() {
        OpenHelperManager.setHelper(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_wizard_required", false).commit();
    }

    private void store(PaymentMethodEnum method, TransactionTypeEnum type, TransactionStatesEnum state, String amount,
            CurrencyEnum currency, DateTime date) {
        Transaction t = new Transaction();
        t.setDate(date.toDate());
        t.setAmount(new BigDecimal(amount));
        t.setCurrencyCode(currency);
        t.setPaymentMethod(method);
        t.setTransactionType(type);
        t.setState(state);
        new TransactionsProvider(RuntimeEnvironment.getApplication()).create(t);
    }

    private static void print(View view, String indent) {
        if (view instanceof TextView) System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + " ");
    }

    @Test
    public void explore() throws Exception {
        DateTime now = new DateTime();
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.APPROVED, "100", CurrencyEnum.CZK, now);
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.REFUND, TransactionStatesEnum.APPROVED, "30", CurrencyEnum.CZK, now);
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.DECLINED, "70", CurrencyEnum.CZK, now);
        store(PaymentMethodEnum.CARD, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.APPROVED, "40", CurrencyEnum.CZK, now);
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.APPROVED, "20", CurrencyEnum.EUR,
                now.minusWeeks(1).withDayOfWeek(7).withTime(23, 59, 30, 0));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView drawer = (ListView) dashboard.findViewById(R.id.drawer);
        String label = dashboard.getString(R.string.sales);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (label.equals(drawer.getAdapter().getItem(i).toString())) {
                drawer.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, intent).setup().get();
        for (int k = 0; k < 100 && sales.getSupportFragmentManager().findFragmentByTag("salesFragment") == null; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        print(sales.getSupportFragmentManager().findFragmentByTag("salesFragment").getView(), "");
        sales.getSupportActionBar().selectTab(sales.getSupportActionBar().getTabAt(1));
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        print(sales.getSupportFragmentManager().findFragmentByTag("salesFragment").getView(), "");
    }
}
