/*
 * Checks the sales statistics screen, whose tabs show per payment method the count and sum of
 * approved purchases and refunds for today, this week and last week, with each currency
 * separately. Loading runs while a fragment tagged "dialog" is shown, so every check first waits
 * until a "salesFragment" exists and the dialog is gone. A second test replaces the statistics
 * provider with one that fails and checks that the dialog is still removed. setUp clears the
 * StatisticsHelper singleton, and the texts are read by walking the view tree of a period's
 * container.
 */
package cz.cylelin.aevi.smartpos.transactions.sales;

import static cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.StatisticsHelper;
import cz.cylelin.aevi.smartpos.model.StatisticFilter;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.lang.reflect.Field;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    private final HistoryTestSupport support = new HistoryTestSupport();

    @Before
    public void setUp() throws Exception {
        // the helper is a process-wide singleton holding the provider of an earlier test's database
        Field instance = StatisticsHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * Turns the Joda date into a java.util.Date for the support's store.
     */
    private void store(PaymentMethodEnum method, TransactionTypeEnum type, TransactionStatesEnum state, String amount,
            CurrencyEnum currency, DateTime date) {
        support.store(method, type, state, amount, currency, date.toDate());
    }

    /** The texts of a period's rows, e.g. "Number of purchases 1 | Sum of purchases 100 CZK". */
    private static String rows(View fragmentView, int containerId) {
        // The trailing space left by collect is trimmed, so each expected string ends in "|".
        StringBuilder text = new StringBuilder();
        collect(fragmentView.findViewById(containerId), text);
        return text.toString().trim();
    }

    /**
     * Adds each TextView's text plus a space. After a group with no id and exactly two children it
     * adds "| ", so a label and value pair reads e.g. "Number of purchases 1 | ". A group with an
     * id or another child count adds no separator, and the period containers have ids.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
            if (view.getId() == View.NO_ID && ((ViewGroup) view).getChildCount() == 2) {
                text.append("| ");
            }
        }
    }

    /**
     * Remembers the current fragment and, after selecting the tab, waits until a different
     * instance holds the tag and no dialog is shown. It then returns the new fragment's view.
     */
    private static View showTab(SalesActivity activity, int position) throws InterruptedException {
        ActionBar bar = activity.getSupportActionBar();
        Fragment before = activity.getSupportFragmentManager().findFragmentByTag("salesFragment");
        bar.selectTab(bar.getTabAt(position));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("salesFragment") != before
                && activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        return activity.getSupportFragmentManager().findFragmentByTag("salesFragment").getView();
    }

    @Test
    public void approvedPurchasesAndRefundsAreCountedAndSummedPerCurrencyAndPeriod() throws Exception {
        DateTime now = new DateTime();
        // Today has a cash purchase of 100, a cash refund of 30, a declined cash purchase of 70
        // that is not counted, and a card purchase of 40 that belongs to the card tab.
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.APPROVED, "100", CurrencyEnum.CZK, now);
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.REFUND, TransactionStatesEnum.APPROVED, "30", CurrencyEnum.CZK, now);
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.DECLINED, "70", CurrencyEnum.CZK, now);
        store(PaymentMethodEnum.CARD, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.APPROVED, "40", CurrencyEnum.CZK, now);
        // late on the last day (Sunday) of last week
        store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.APPROVED, "20", CurrencyEnum.EUR,
                now.minusWeeks(1).withDayOfWeek(7).withTime(23, 59, 30, 0));

        SalesActivity activity = support.startFromDashboard(R.string.sales, SalesActivity.class);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("salesFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // One tab per payment method shown; the first is cash.
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        View cash = activity.getSupportFragmentManager().findFragmentByTag("salesFragment").getView();
        // The declined 70 is absent, and only approved amounts count.
        assertEquals("Number of purchases 1 | Sum of purchases 100 CZK | Number of refunds 1 | Sum of refunds 30 CZK |",
                rows(cash, R.id.todayContainer));
        // Last week holds only the EUR purchase stored at 23:59:30 on Sunday. With no refunds, the
        // row gives their count 0 and no sum row.
        assertEquals("Number of purchases 1 | Sum of purchases 20 EUR | Number of refunds 0 |",
                rows(cash, R.id.lastWeekContainer));
        // This week equals today: the EUR purchase falls just before this week's start and stays
        // out of it.
        assertEquals("Number of purchases 1 | Sum of purchases 100 CZK | Number of refunds 1 | Sum of refunds 30 CZK |",
                rows(cash, R.id.weekContainer));

        View cards = showTab(activity, 1);
        // The card tab has only the 40 CZK purchase made today.
        assertEquals("Number of purchases 1 | Sum of purchases 40 CZK | Number of refunds 0 |", rows(cards, R.id.todayContainer));
    }

    @Test
    public void aFailedLoadOfTheStatisticsClosesTheProgressDialog() throws Exception {
        // Puts a provider into the private field whose countPurchases throws, while its other
        // queries are inherited unchanged.
        Field provider = StatisticsHelper.class.getDeclaredField("transactionsProvider");
        provider.setAccessible(true);
        provider.set(StatisticsHelper.getInstance(), new TransactionsProvider(RuntimeEnvironment.getApplication()) {
            @Override
            public long countPurchases(StatisticFilter filter) {
                throw new IllegalStateException("database not readable");
            }
        });

        SalesActivity activity = support.startFromDashboard(R.string.sales, SalesActivity.class);
        // Passes only if the error path of the load still removes the progress dialog.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
