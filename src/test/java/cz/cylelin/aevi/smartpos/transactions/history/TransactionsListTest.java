package cz.cylelin.aevi.smartpos.transactions.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionsListTest {

    @Before
    public void setUp() {
        OpenHelperManager.setHelper(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_wizard_required", false).commit();
    }

    private Transaction store(PaymentMethodEnum method, String amount, String vs) {
        Transaction t = new Transaction();
        t.setDate(new Date());
        t.setAmount(new BigDecimal(amount));
        t.setCurrencyCode(CurrencyEnum.CZK);
        t.setPaymentMethod(method);
        t.setTransactionType(TransactionTypeEnum.PURCHASE);
        t.setState(TransactionStatesEnum.APPROVED);
        t.setVariableSymbol(vs);
        new TransactionsProvider(RuntimeEnvironment.getApplication()).create(t);
        return t;
    }

    private static ListView listOf(TransactionsListActivity activity, String tag) {
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_transactions);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Runs the frames of the sliding panel's animation: the panel moves as it is drawn. */
    private static void frames(Activity activity) {
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        for (int k = 0; k < 40; k++) {
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(bm));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @Test
    public void explore() throws Exception {
        for (int i = 0; i < 23; i++) {
            store(PaymentMethodEnum.CASH, "10", "111");
        }
        store(PaymentMethodEnum.CARD, "20", "222");
        store(PaymentMethodEnum.MCM, "30", "333");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView drawer = (ListView) dashboard.findViewById(R.id.drawer);
        String label = dashboard.getString(R.string.dashboard_trans);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (label.equals(drawer.getAdapter().getItem(i).toString())) {
                drawer.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        TransactionsListActivity list = Robolectric.buildActivity(TransactionsListActivity.class, intent).setup().get();
        idle();
        android.support.v7.app.ActionBar bar = list.getSupportActionBar();
        System.out.println("tabs " + bar.getTabCount());
        for (int i = 0; i < bar.getTabCount(); i++) System.out.println(" tab " + bar.getTabAt(i).getText());
        ListView all = listOf(list, "allFragment");
        System.out.println("all " + all.getAdapter().getCount() + " h=" + all.getHeight() + " children " + all.getChildCount());
        all.setSelection(19);
        idle();
        System.out.println("all after scroll " + all.getAdapter().getCount());
        bar.selectTab(bar.getTabAt(1));
        idle();
        System.out.println("cash " + listOf(list, "cashFragment").getAdapter().getCount() + " shown " + list.getSupportFragmentManager().findFragmentByTag("cashFragment").isVisible());
        bar.selectTab(bar.getTabAt(3));
        idle();
        System.out.println("mcm " + listOf(list, "mcmFragment").getAdapter().getCount());
        bar.selectTab(bar.getTabAt(0));
        idle();
        android.view.View header = list.findViewById(R.id.filter_header);
        com.sothree.slidinguppanel.SlidingUpPanelLayout panel = (com.sothree.slidinguppanel.SlidingUpPanelLayout) list.findViewById(R.id.sliding_layout);
        System.out.println("panel " + panel.getPanelState());
        System.out.println("header clickable " + header.isClickable() + " hasOnClick " + header.hasOnClickListeners());
        header.performClick();
        System.out.println("panel after click " + panel.getPanelState());
        for (int k = 0; k < 30; k++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); }
        System.out.println("panel after idle " + panel.getPanelState());
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888);
        for (int k = 0; k < 30; k++) { list.getWindow().getDecorView().draw(new android.graphics.Canvas(bm)); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); }
        System.out.println("panel after draws " + panel.getPanelState());
        System.out.println("panel " + panel.getPanelState() + " bar showing " + bar.isShowing());
        ((android.widget.EditText) list.findViewById(R.id.edit_variable_symbol)).setText("22");
        list.findViewById(R.id.button_filter_apply).performClick();
        frames(list);
        System.out.println("panel " + panel.getPanelState() + " all " + all.getAdapter().getCount());
        System.out.println("active " + ((android.widget.TextView) list.findViewById(R.id.text_active_filters)).getText());
    }

    @Test
    public void exploreDetail() throws Exception {
        Transaction t = store(PaymentMethodEnum.CASH, "10", "111");
        TransactionsProvider provider = new TransactionsProvider(RuntimeEnvironment.getApplication());
        Transaction stored = provider.getById(t.getId());
        cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt r = new cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt();
        r.setType(cz.cylelin.smartpos.ReceiptTypeEnum.CASH_RECEIPT.getCode());
        r.setText("SHOP\nTOTAL 10 CZK");
        stored.getTransactionReceipts().add(r);
        System.out.println("receipts " + provider.getById(t.getId()).getTransactionReceipts().size());
        TransactionsListActivity list = Robolectric.buildActivity(TransactionsListActivity.class).setup().get();
        idle();
        ListView all = listOf(list, "allFragment");
        all.performItemClick(all.getChildAt(0), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        System.out.println("intent " + intent);
        TransactionDetailsActivity detail = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        idle();
        android.view.View root = detail.getWindow().getDecorView();
        print(root);
        android.widget.LinearLayout receipts = (android.widget.LinearLayout) detail.findViewById(R.id.list_transactions);
        System.out.println("receipt rows " + (receipts == null ? null : receipts.getChildCount()));
        receipts.getChildAt(0).performClick();
        idle();
        print(root);
        org.robolectric.shadows.ShadowActivity sa = shadowOf(detail);
        System.out.println("menu print visible? ");
        android.view.Menu m = sa.getOptionsMenu();
        System.out.println(m);
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) System.out.println("frag " + f + " menu " + f.hasOptionsMenu() + " hidden " + f.isHidden());
        cz.cylelin.smartpos.bus.SmartPosBus.getBus().register(new Object() {
            @com.squareup.otto.Subscribe public void a(cz.cylelin.aevi.smartpos.bus.ExportTaskError e) { System.out.println("ERR " + e.message); }
            @com.squareup.otto.Subscribe public void b(cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess e) { System.out.println("OK " + e.uri); }
            @com.squareup.otto.Subscribe public void c(cz.cylelin.aevi.smartpos.bus.ShowProgressDialog e) { System.out.println("PROG " + e.message); }
        });
        System.out.println("click " + sa.clickMenuItem(R.id.action_mail));
        for (int k = 0; k < 100; k++) { idle(); Thread.sleep(20); Intent n = sa.peekNextStartedActivity(); if (n != null) break; }
        System.out.println("sent " + sa.getNextStartedActivity());
    }

    private static android.view.Menu menuOf(android.view.View view) {
        if (view instanceof android.support.v7.widget.ActionMenuView) return ((android.support.v7.widget.ActionMenuView) view).getMenu();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.Menu m = menuOf(((android.view.ViewGroup) view).getChildAt(i));
                if (m != null) return m;
            }
        }
        return null;
    }

    private static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int k = 0; k < 200 && !cond.getAsBoolean(); k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exploreDelete() throws Exception {
        TransactionsProvider provider = new TransactionsProvider(RuntimeEnvironment.getApplication());
        Transaction old = store(PaymentMethodEnum.CARD, "10", "111");
        old.setDate(new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
        old.setSignatureFileName(old.generateSignatureFileName());
        provider.update(old);
        java.io.File sig = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), old.getSignatureFileName());
        new java.io.FileOutputStream(sig).close();
        store(PaymentMethodEnum.CASH, "20", "222");
        long t1 = System.currentTimeMillis();
        TransactionsListActivity list = Robolectric.buildActivity(TransactionsListActivity.class).setup().get();
        idle();
        System.out.println("started in " + (System.currentTimeMillis() - t1));
        org.robolectric.shadows.ShadowActivity sa = shadowOf(list);
        long t0 = System.currentTimeMillis();
        android.view.Menu menu = menuOf(list.getWindow().getDecorView());
        System.out.println("menu " + menu + " " + (System.currentTimeMillis() - t0));
        System.out.println("delete visible " + menu.findItem(R.id.action_delete).isVisible() + " backup " + menu.findItem(R.id.action_backup).isVisible());
        System.out.println("click " + sa.clickMenuItem(R.id.action_delete));
        idle();
        android.app.AlertDialog d = dialog();
        System.out.println("dialog " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
        d.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        d = dialog();
        System.out.println("dialog " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        final android.app.AlertDialog prev = d;
        waitFor(() -> dialog() != prev && dialog().isShowing() && dialog().getListView() != null);
        d = dialog();
        System.out.println("dialog " + shadowOf(d).getTitle() + " items " + (d.getListView() == null ? null : d.getListView().getAdapter().getCount()));
        for (int k = 0; k < d.getListView().getAdapter().getCount(); k++) System.out.println("  " + d.getListView().getAdapter().getItem(k));
        shadowOf(d).clickOnItem(1);
        waitFor(() -> provider.countAll() == 1);
        idle();
        System.out.println("count " + provider.countAll() + " sig exists " + sig.exists() + " list " + listOf(list, "allFragment").getAdapter().getCount());
        System.out.println("downloads " + java.util.Arrays.toString(new java.io.File(cz.cylelin.aevi.smartpos.util.ExportImportFiles.downloadsPath).list()));
    }

    private static void print(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            System.out.println("   " + ((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) print(((android.view.ViewGroup) view).getChildAt(i));
        }
    }
}
