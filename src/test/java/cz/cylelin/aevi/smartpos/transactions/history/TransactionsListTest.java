/*
 * Checks the transaction history list: four action bar tabs, each with a fragment found by tag,
 * paging of the All list, pull to refresh, and a sliding filter panel whose filter reaches every
 * tab. The test stores 24 approved CZK transactions at distinct minutes in the past and starts the
 * list from the dashboard. It then drives the list with touch events, selections and clicks,
 * idling the main looper or polling with await and frames between steps, because loading and panel
 * animation finish after the call that starts them.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport.await;
import static cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class TransactionsListTest {

    private final HistoryTestSupport support = new HistoryTestSupport();

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * Every transaction is approved and in CZK; minutesAgo moves the date back from now, e.g. 10
     * gives now minus 600000 ms.
     */
    private Transaction store(PaymentMethodEnum method, TransactionTypeEnum type, String amount, long minutesAgo) {
        return support.store(method, type, TransactionStatesEnum.APPROVED, amount, CurrencyEnum.CZK,
                new Date(System.currentTimeMillis() - minutesAgo * 60000));
    }

    /**
     * Finds the tab's fragment by tag; it throws if that fragment has not been created yet, which
     * is why the test selects and idles a tab before reading it.
     */
    private static ListView list(TransactionsListActivity activity, String tag) {
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_transactions);
    }

    /**
     * A synthetic drag that starts near the top at y 5, moves to y 100 and then to the layout's
     * full height, and lifts, with the events 100 ms apart. All events go to the layout itself.
     */
    private static void pullDown(PullToRefreshLayout layout) {
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 10, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, 10, layout.getHeight(), 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 10, layout.getHeight(), 0));
    }

    @Test
    public void tabsPagesPullToRefreshAndFilterPanelNarrowTheList() throws Exception {
        // 22 cash purchases 10 to 31 minutes old, then a card purchase at 50 and an MCM refund at
        // 60 minutes, so in newest-first order the cash rows come first and the MCM refund last.
        for (int i = 0; i < 22; i++) {
            store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, "10", 10 + i);
        }
        store(PaymentMethodEnum.CARD, TransactionTypeEnum.PURCHASE, "20", 50);
        store(PaymentMethodEnum.MCM, TransactionTypeEnum.REFUND, "9.5", 60);

        TransactionsListActivity activity = support.startFromDashboard(R.string.dashboard_trans, TransactionsListActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals(activity.getString(R.string.all), bar.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.mc_mobile), bar.getTabAt(3).getText());

        // pull to refresh on the All tab shows what was stored meanwhile
        ListView all = list(activity, "allFragment");
        // The first page shows 20 of the 24 stored transactions.
        assertEquals(20, all.getAdapter().getCount());
        // Stored after the list loaded, so it only appears after a refresh.
        Transaction latest = store(PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, "10", 0);
        PullToRefreshLayout pullToRefresh = (PullToRefreshLayout) activity.findViewById(R.id.ptr_layout);
        pullDown(pullToRefresh);
        // Refreshing must be on right after the gesture; await then waits until it ends.
        assertTrue(pullToRefresh.isRefreshing());
        await(() -> !pullToRefresh.isRefreshing());
        assertFalse(pullToRefresh.isRefreshing());
        // The newest transaction, stored at minute 0, is now the first item.
        assertEquals(latest.getId(), ((Transaction) all.getAdapter().getItem(0)).getId());

        // the next page is loaded when the list is scrolled to its end
        all.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, all.getAdapter().getCount());

        // Tab 2 lists card payments and tab 3 MCM payments, one of each here.
        bar.selectTab(bar.getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity, "cardsFragment").getAdapter().getCount());
        bar.selectTab(bar.getTabAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity, "mcmFragment").getAdapter().getCount());
        bar.selectTab(bar.getTabAt(0));
        shadowOf(Looper.getMainLooper()).idle();

        // the panel opens from its header; closing it applies the filter: amounts compare as numbers
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // While the panel is expanded the action bar is hidden; frames advances the screen until
        // the panel reports the expected state.
        activity.findViewById(R.id.filter_header).performClick();
        frames(activity, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        assertFalse(bar.isShowing());
        ((EditText) activity.findViewById(R.id.edit_amount_to)).setText("9.9");
        activity.findViewById(R.id.button_filter_apply).performClick();
        frames(activity, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertTrue(bar.isShowing());
        assertEquals(1, all.getAdapter().getCount());
        assertEquals(PaymentMethodEnum.MCM, ((Transaction) all.getAdapter().getItem(0)).getPaymentMethod());
        // One filter field is set, so the active filter count is 1.
        assertEquals(activity.getString(R.string.filter_active_count, 1),
                ((TextView) activity.findViewById(R.id.text_active_filters)).getText().toString());

        // a tab shown later gets the same filter
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(activity, "cashFragment").getAdapter().getCount());
    }
}
