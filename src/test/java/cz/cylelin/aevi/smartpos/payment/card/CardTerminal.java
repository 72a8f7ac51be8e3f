/*
 * Sets up an activated card terminal for Robolectric tests and holds the screen helpers they
 * share. start resets app singletons, pairs a fixed address in the PCL service, and writes the
 * preferences the app reads for an active iCMP device. It also routes bindService for the device
 * intent to a created PclService, and stop takes all this down again, destroying every activity
 * opened through open. An activity is opened directly with open, or with follow after the app
 * asked for it. The static helpers find the fragment tagged "main_fragment", wait for it and read
 * what it shows, and transactions rereads the store on every call.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclutilities.PclUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.SmartPosManager;
import cz.cylelin.smartpos.helper.IcmpDevice;
import cz.cylelin.smartpos.service.adapter.TerminalFactory;

import standin.WnspTerminal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * An activated iCMP terminal as the app finds it after the terminal settings: paired in the PCL
 * service stand-in, which the app's bindService reaches, and the card preferences set (company in
 * the Czech Republic, which asks for cash receipts). The terminal is reached by messages, not by
 * the bridge on the fixed TCP port, which other processes on the machine may hold. Also finds the
 * payment screens.
 */
public class CardTerminal {

    /**
     * Paired in start and stored as the activated device; the tests compare preferences and the
     * pairing file against it.
     */
    public static final String ADDRESS = "00:03:81:AA:BB:CC";

    /**
     * Set by start and null before it; the tests use it for preferences and files.
     */
    public Application app;

    private ServiceController<PclService> pcl;

    /**
     * Every controller made by open, so stop can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    public void start() {
        // the app's singletons outlive a test's application: its terminal service is started anew
        OpenHelperManager.setHelper(null);
        // Clearing "started" lets the service manager start again in this test's application.
        // Clearing the static pclUtilities drops one made with an earlier application.
        ReflectionHelpers.setField(TerminalServiceManager.getInstance(), "started", false);
        ReflectionHelpers.setStaticField(IcmpDevice.class, "pclUtilities", null);
        app = RuntimeEnvironment.getApplication();
        // Writes the pairing under "pairing_addr.txt" before the service is created;
        // SettingsIcmpTest reads and replaces this file.
        new PclUtilities(app, app.getPackageName(), "pairing_addr.txt").ActivateCompanion(ADDRESS);
        // commit writes synchronously, so every value is in place before the first activity reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_wizard_required", false)
                .putBoolean("prefCardsIsActivated", true).putBoolean("prefIcmpEnabled", true)
                .putString("externalDeviceTypePref", "ICMP").putString("prefIcmpActivatedDeviceAddress", ADDRESS)
                .putString("__TTS_ICMP_active__", "icmp_send_message").putString("company_country", "CZE").commit();
        Intent intent = TerminalFactory.createDeviceIntent(app, ExternalDevicesEnum.ICMP);
        pcl = Robolectric.buildService(PclService.class, intent).create();
        // Robolectric answers bindService for this intent with the created service's binder, so
        // the app's binding reaches pcl without any real service start.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, PclService.class), pcl.get().onBind(intent));
    }

    /**
     * The terminal is held statically by PclService; tests use it to damage a response and to read
     * the request codes sent.
     */
    public WnspTerminal terminal() {
        return PclService.getTerminal();
    }

    public void stop() {
        // Teardown runs in reverse of setup: first the activities, then the device, then the
        // service.
        for (ActivityController<?> activity : activities) {
            activity.pause().stop().destroy();
        }
        SmartPosManager.getInstance().stopDevice(app, null);
        pcl.destroy();
    }

    /**
     * Starts the activity (destroyed at the end of the test).
     */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so the returned activity is
        // resumed and its views exist.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /**
     * Starts the activity that the given one asked for.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Activity from) {
        // BusRecorder.waitFor is given a condition already met and no timeout before the started
        // intent is read; menu, answer and click do the same after their clicks.
        BusRecorder.waitFor(() -> true, 0);
        // getNextStartedActivity removes the intent it returns; if nothing was started it returns
        // null and the next line throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class named in the intent is loaded and opened with that same intent, so the
            // extras reach it. Because of the unchecked cast, a wrong T fails only at the caller's
            // assignment.
            return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pays the amount in CZK with the overview's card button and starts the payment screen it asks for.
     */
    public PaymentIcmpActivity payByCard(String amount) {
        TransactionRequest request = new TransactionRequest();
        request.currency = CurrencyEnum.CZK;
        // The BigDecimal keeps the string's scale, so "600.00" stays two decimals, as the receipts
        // show.
        request.setTransactionAmount(new BigDecimal(amount));
        Intent intent = new Intent().putExtra("transaction_request", request).putExtra("from_calculator", true)
                .putExtra("payment_activity_title_id", R.string.purchase);
        OverviewActivity overview = open(OverviewActivity.class, intent);
        // The click makes the overview start the payment activity, which follow then opens.
        overview.findViewById(R.id.btn_pay_by_card).performClick();
        return follow(overview);
    }

    /**
     * Picks the item with the title in the dashboard's menu.
     */
    public static void menu(DashboardActivity dashboard, int title) {
        // Items match when their string equals the title's text. Only the first match is clicked,
        // with its position used as both position and id.
        ListView list = (ListView) dashboard.findViewById(R.id.drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(dashboard.getString(title))) {
                list.performItemClick(null, i, i);
                BusRecorder.waitFor(() -> true, 0);
                return;
            }
        }
        // Reached when no item matches, for example when the menu lacks that title.
        throw new AssertionError("No menu item " + dashboard.getString(title));
    }

    /**
     * Presses the button of the dialog shown last.
     */
    public static void answer(int button) {
        // Only the newest dialog is used; if no dialog was shown, getLatestAlertDialog is null and
        // this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        BusRecorder.waitFor(() -> true, 0);
    }

    /**
     * The payment screen shown in the activity's fragment container.
     */
    public static Fragment screen(FragmentActivity activity) {
        // Null while no fragment carries the tag.
        return activity.getSupportFragmentManager().findFragmentByTag("main_fragment");
    }

    /**
     * Waits until the activity shows a screen of the type.
     */
    public static <T extends Fragment> T waitForScreen(FragmentActivity activity, Class<T> type) {
        // The condition needs both the type and isResumed, so the returned fragment has its view;
        // the wait is up to 20 s.
        BusRecorder.waitFor(() -> type.isInstance(screen(activity)) && screen(activity).isResumed(), 20000);
        return type.cast(screen(activity));
    }

    /**
     * The state label and the message (or receipt) of the payment screen.
     */
    public static String shown(FragmentActivity activity) {
        android.view.View view = screen(activity).getView();
        TextView message = (TextView) view.findViewById(R.id.text_message);
        ViewGroup receipt = (ViewGroup) view.findViewById(R.id.receipt);
        // The text is the state label, a newline, then the text_message text if the screen has
        // that view. Otherwise it is the receipt group's second child, or nothing. For example, an
        // approved receipt gives "Transaction approved\n" followed by the receipt text.
        return ((TextView) view.findViewById(R.id.lbl_state)).getText() + "\n"
                + (message != null ? message.getText() : receipt != null ? ((TextView) receipt.getChildAt(1)).getText() : "");
    }

    public static List<Transaction> transactions() {
        // Each call builds a new provider and returns the full list; tests read index 0 as the
        // first transaction made, 1 as the second, and so on.
        return new TransactionsProvider(RuntimeEnvironment.getApplication()).getAll();
    }
}
