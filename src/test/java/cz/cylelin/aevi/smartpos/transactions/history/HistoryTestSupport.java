package cz.cylelin.aevi.smartpos.transactions.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the history and sales tests share: a fresh database and a finished wizard, transactions
 * stored through the app's provider, and the dashboard's drawer actions that start the screens.
 */
public class HistoryTestSupport {

    /**
     * The tests also read through this provider to check counts and deletions.
     */
    public final TransactionsProvider provider;

    /**
     * Every controller handed out by start, so that close can end it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    public HistoryTestSupport() {
        // the providers share ORMLite's static helper, which would still hold an earlier test's database
        OpenHelperManager.setHelper(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_wizard_required", false).commit();
        provider = new TransactionsProvider(RuntimeEnvironment.getApplication());
    }

    public Transaction store(PaymentMethodEnum method, TransactionTypeEnum type, TransactionStatesEnum state,
            String amount, CurrencyEnum currency, Date date) {
        Transaction transaction = new Transaction();
        transaction.setDate(date);
        transaction.setAmount(new BigDecimal(amount));
        transaction.setCurrencyCode(currency);
        transaction.setPaymentMethod(method);
        transaction.setTransactionType(type);
        transaction.setState(state);
        // Once created, the transaction carries its database id, which the tests use for lookups.
        provider.create(transaction);
        return transaction;
    }

    /**
     * Starts the activity; close() ends it.
     */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Ends the activities the test started: a resumed activity still listens to the settings that
     * later tests change.
     */
    public void close() {
        // The activities are ended newest first, the reverse of the order they were started.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    /**
     * Starts the dashboard, taps the drawer entry with the given title and starts the activity it
     * asks for.
     */
    public <T extends Activity> T startFromDashboard(int titleRes, Class<T> type) {
        // A null intent starts the dashboard without extras.
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        ListView drawer = (ListView) dashboard.findViewById(R.id.drawer);
        String title = dashboard.getString(titleRes);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(drawer.getAdapter().getItem(i).toString())) {
                // A click on each entry whose text equals the title; no view is passed because the
                // drawer's listener is given only the position.
                drawer.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Checks that the drawer click asked for the expected class before that activity is built
        // from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Runs the main looper until the condition holds (background tasks run on real threads).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds with a 10 ms sleep each, about 15 seconds of real time, so
        // background threads can finish and post to the main looper.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop, whether or not the condition became true, so that the last
        // posted result is applied; the caller asserts the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws frames until the condition holds: the sliding panel moves while it is drawn.
     */
    public static void frames(Activity activity, BooleanSupplier condition) {
        // A 1×1 bitmap is enough, because the drawing matters only for what it triggers in the
        // views.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // At most 40 frames, each advancing the looper clock by 50 ms, for 2 seconds in all.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * The options menu shown in the action bar.
     */
    public static Menu actionBarMenu(View view) {
        // Searches the tree depth-first and returns the menu of the first ActionMenuView it finds,
        // or null when there is none.
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    public static AlertDialog dialog() {
        // The dialog shown last, or null if none has been shown yet.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * An e-mail app, so that the app's ACTION_SEND finds one.
     */
    public static void installEmailApp() {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Accepts ACTION_SEND in the default category for any MIME type, so both the PDF and the
        // zip match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // The activity is registered before its filter is attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /**
     * The intent handed to the chooser that the activity started.
     */
    public static Intent sentIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser carries the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
