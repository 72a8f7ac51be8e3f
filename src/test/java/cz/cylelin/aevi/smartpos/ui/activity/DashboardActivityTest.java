/*
 * Tests the launcher activity: what the application set up before any screen, the first-run wizard
 * it starts for a result and how it handles the result codes, the inactive screen with its
 * activation buttons, the tiles and drawer entries, and the order of warnings in its banner.
 * Screens are launched through ScreensRule. Each test shapes SettingsHelper, the Bluetooth shadow
 * and the event bus around the launch, and reads started intents from the activity's shadow after
 * idling the main looper.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.ScreensRule;
import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.DeviceStateListenerHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.payment.card.PaymentIcmpActivity;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.security.AppLockManager;
import cz.cylelin.aevi.smartpos.transactions.history.TransactionsListActivity;
import cz.cylelin.aevi.smartpos.transactions.sales.SalesActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.DashboardFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.DashboardInactiveFragment;
import cz.cylelin.aevi.smartpos.ui.helper.DashboardWarningHelper;
import cz.cylelin.aevi.smartpos.util.EFTCloseBatchUtils;
import cz.cylelin.aevi.smartpos.util.EFTUpdateUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.WizardActivity;
import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: start-up, the first-run wizard it opens, its tiles, drawer menu and warning banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Address of the activated terminal; the last-update record is also stored under it.
     */
    private static final String TERMINAL = "00:11:22:33:44:55";

    @Rule
    public final ScreensRule screens = new ScreensRule();

    @Before
    public void setUp() {
        // Clears ORMLite's static open-helper before each test.
        OpenHelperManager.setHelper(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that work posted by a click runs, then takes the next started intent. It
     * returns null when nothing was started and consumes the intent, so each call sees only the
     * newest start.
     */
    private static String startedClass(Activity activity) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Card payments with an activated terminal, as the wizard and terminal activation leave them.
     */
    private static void activateCards() {
        SettingsHelper settings = SettingsHelper.getInstance();
        // With the wizard not required the dashboard starts nothing at launch, which the tiles
        // test checks.
        settings.setWizardRequired(false);
        settings.setCardsActivated(true);
        settings.activateIcmp();
        settings.setIcmpActivatedDeviceAddress(TERMINAL);
    }

    @Test
    public void theFirstStartOpensTheWizardAndCancellingItClosesTheDashboard() {
        SmartPosApp app = SmartPosApp.getInstance();
        // what the application set up before any screen
        assertNotNull(AppLockManager.getInstance().getAppLock());
        assertEquals(app.getString(R.string.mcm_direct_api_url_A), app.getPreferences().getString("prefMcmDirectApiUrlA", null));
        assertNotNull(app.getPreferences().getString("prefMcmCurrentBalancerLocation", null));
        assertTrue(new File(app.getLogDirectory(), "logfile.log.0").exists());

        DashboardActivity dashboard = screens.launch(DashboardActivity.class, null).get();
        // The wizard is started for a result, so its result code decides what the dashboard does.
        ShadowActivity.IntentForResult wizardStart = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(WizardActivity.class.getName(), wizardStart.intent.getComponent().getClassName());

        WizardActivity wizard = screens.launch(WizardActivity.class, wizardStart.intent).get();
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
        // Passes on the result code the wizard set when backed out of; the dashboard then finishes
        // as well.
        shadowOf(dashboard).receiveResult(wizardStart.intent, shadowOf(wizard).getResultCode(), null);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theDashboardOffersActivationUntilAPaymentMethodIsOn() {
        ActivityController<DashboardActivity> controller = screens.launch(DashboardActivity.class, null);
        DashboardActivity dashboard = controller.get();
        // Kept so that later results can be delivered for this same request.
        Intent wizard = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // With no payment method on, the container holds the inactive fragment and its activation
        // buttons.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardInactiveFragment);
        dashboard.findViewById(R.id.btn_activate_icmp).performClick();
        assertEquals(SettingsIcmpActivity.class.getName(), startedClass(dashboard));
        dashboard.findViewById(R.id.btn_activate_mcm).performClick();
        assertEquals(SettingsMcmActivity.class.getName(), startedClass(dashboard));

        // a language change in the wizard starts it again
        controller.pause();
        shadowOf(dashboard).receiveResult(wizard, 2, null);
        assertEquals(WizardActivity.class.getName(), startedClass(dashboard));

        // the wizard switched MCM on
        SettingsHelper.getInstance().setMcmActivated(true);
        shadowOf(dashboard).receiveResult(wizard, Activity.RESULT_OK, null);
        controller.resume();
        idle();
        assertFalse(dashboard.isFinishing());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
    }

    @Test
    public void theTilesAndTheDrawerMenuStartTheirScreens() {
        activateCards();
        DashboardActivity dashboard = screens.launch(DashboardActivity.class, null).get();
        // No wizard is started because activateCards marked it not required.
        assertNull(startedClass(dashboard));

        // Two rows of two tiles; each click should start exactly one screen.
        TableRow row1 = (TableRow) dashboard.findViewById(R.id.dashboard_grid_1);
        TableRow row2 = (TableRow) dashboard.findViewById(R.id.dashboard_grid_2);
        row1.getChildAt(0).performClick();
        assertEquals(CheckoutActivity.class.getName(), startedClass(dashboard));
        row1.getChildAt(1).performClick();
        assertEquals(CalculatorActivity.class.getName(), startedClass(dashboard));
        row2.getChildAt(0).performClick();
        assertEquals(TransactionsListActivity.class.getName(), startedClass(dashboard));
        row2.getChildAt(1).performClick();
        assertEquals(InventoryActivity.class.getName(), startedClass(dashboard));

        ListView menu = (ListView) dashboard.findViewById(R.id.drawer);
        // One entry per drawer row. null rows start nothing; "dialog" rows open a confirmation
        // whose positive button is then clicked.
        String[] expected = {null, CheckoutActivity.class.getName(), CalculatorActivity.class.getName(), RefundActivity.class.getName(),
                null, "dialog", "dialog", PaymentIcmpActivity.class.getName(), PaymentIcmpActivity.class.getName(), "dialog",
                null, TransactionsListActivity.class.getName(), SalesActivity.class.getName(), InventoryActivity.class.getName(),
                SettingsActivity.class.getName()};
        assertEquals(expected.length, menu.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // Clicked by position alone, with no view.
            menu.performItemClick(null, i, 0);
            idle();
            if ("dialog".equals(expected[i])) {
                DialogFragment dialog = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("dialog");
                AlertDialog alert = (AlertDialog) dialog.getDialog();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
            String started = startedClass(dashboard);
            // reversal: there is no card payment to reverse, so it only warns
            assertEquals(menu.getAdapter().getItem(i).toString(), i == 5 ? null : "dialog".equals(expected[i])
                    ? PaymentIcmpActivity.class.getName() : expected[i], started);
        }
        // close batch and the connection test each stored their transaction for the payment screen
        assertEquals(4, new TransactionsProvider(dashboard).getAll().size());
    }

    @Test
    public void theBannerShowsTheFirstWarningThatApplies() {
        // Several warnings apply at once: blocked, out of date, Bluetooth off, and a card purchase
        // stored below. The banner must show them one at a time in a fixed order as each is
        // cleared.
        activateCards();
        SettingsHelper settings = SettingsHelper.getInstance();
        settings.setSmartPosBlocked(true);
        settings.setSmartPosOutOfDate(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // the terminal's state is followed (a terminal of no known type, so that no terminal link starts)
        ExternalDevicesEnum terminal = settings.getActivatedDeviceType();
        // The dashboard follows this device type, so the CONNECTED states posted below concern it.
        DeviceStateListenerHelper.getInstance().setCurrentDevice(terminal);
        Transaction purchase = new Transaction();
        purchase.setPaymentMethod(PaymentMethodEnum.CARD);
        purchase.setTransactionType(TransactionTypeEnum.PURCHASE);
        purchase.setPaymentIdCard("1");
        // Dated 25 hours back, i.e. 90,000,000 ms before now.
        purchase.setDate(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
        new TransactionsProvider(SmartPosApp.getInstance()).create(purchase);

        // the banner's snooze time is kept across starts; this test's clock starts anew
        DashboardWarningHelper.buildWarning(SmartPosApp.getInstance(), null);
        DashboardActivity dashboard = screens.launch(DashboardActivity.class, null).get();
        TextView banner = (TextView) dashboard.findViewById(R.id.warning_text);
        // The banner shows the resource text with its "$" characters removed.
        assertEquals(dashboard.getString(R.string.blocked_app_notify_text).replace("$", ""), banner.getText().toString());
        // its link runs the block check in the settings
        ((android.text.Spanned) banner.getText()).getSpans(0, banner.length(), ClickableSpan.class)[0].onClick(banner);
        idle();
        Intent settingsStart = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsStart.getComponent().getClassName());
        assertTrue(settingsStart.getBooleanExtra("START_ACCOUNT_BLOCK_TASK", false));

        // Clearing the block changes the banner without a relaunch; Bluetooth off is the next
        // warning.
        settings.setSmartPosBlocked(false);
        assertEquals(dashboard.getString(R.string.external_device_not_available_bt_off).replace("$", ""), banner.getText().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // The shadow's state is set and the change broadcast; the banner then shows the
        // device-unavailable text for Bluetooth on.
        dashboard.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(dashboard.getString(R.string.external_device_not_available_bt_on), banner.getText().toString());

        ExternalDeviceState connected = new ExternalDeviceState(terminal, ExternalDeviceStateEnum.CONNECTED);
        // A connected terminal moves the banner on to the close batch warning. The same event is
        // posted again after each later change.
        SmartPosBus.getBus().post(connected);
        assertEquals(dashboard.getString(R.string.close_batch_notify_text).replace("$", ""), banner.getText().toString());

        // Recording a close batch leaves the update warning next.
        EFTCloseBatchUtils.getInstance().setLastCloseBatchDate();
        SmartPosBus.getBus().post(connected);
        assertEquals(dashboard.getString(R.string.update_notify_text).replace("$", ""), banner.getText().toString());

        // The last update is recorded for the activated terminal's address, leaving only the
        // out-of-date warning.
        EFTUpdateUtils.getInstance().setLastUpdate(TERMINAL);
        SmartPosBus.getBus().post(connected);
        assertEquals(dashboard.getString(R.string.smart_pos_out_of_date).replace("$", ""), banner.getText().toString());

        settings.setSmartPosOutOfDate(false);
        // With no warning left the banner is hidden.
        assertFalse(banner.isShown());
    }
}
