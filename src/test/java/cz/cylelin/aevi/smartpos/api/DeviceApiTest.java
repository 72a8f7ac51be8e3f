/*
 * Checks how the app reacts to the Device API's verdict on the active terminal id.
 * activateTerminal starts a local DeviceApiServer that blocks only T-BLOCKED and takes a lowest
 * version. It points the profile's block-check URL at that server, stores the terminal id and
 * waits until the background check records a success. The tests then look at SettingsHelper's
 * blocked and out-of-date flags and at the screens: the dashboard warning, the refund menu, the
 * overview's payment buttons and the notice an API payment gets. tearDown closes the server and
 * restores the profile URL, because that URL object is shared by every test in the process.
 */
package cz.cylelin.aevi.smartpos.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.mcm.McmServerRule;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.payment.card.CardTerminal;
import cz.cylelin.aevi.smartpos.profile.Urls;
import cz.cylelin.aevi.smartpos.ui.activity.ApiRequestActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.RefundActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceApiServer;

/**
 * The Device API check of the terminal id: blocked devices lose card, MCM and API payments; an
 * out-of-date version gets the dashboard warning.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {

    /**
     * Assigned only in activateTerminal, so every test must call it before tearDown closes the
     * server.
     */
    private DeviceApiServer server;

    private final Urls urls = SmartPosApp.getProfile().getUrls();

    /**
     * The profile's URL as loaded, kept so tearDown can undo setBlockCheckUrl. The Urls object is
     * the profile's own, so the change would otherwise carry over into later tests.
     */
    private final String profileUrl = urls.getBlockCheckUrl();

    @Before
    public void setUp() {
        OpenHelperManager.setHelper(null);
        SettingsHelper.getInstance().setCompanyCountry(CountryEnum.CZE);
        // MCM starts out activated, so its payment button would show unless the blocked state
        // hides it.
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("is_wizard_required", false)
                .putBoolean("prefMcmIsActivated", true).commit();
    }

    @After
    public void tearDown() {
        server.close();
        urls.setBlockCheckUrl(profileUrl);
    }

    /**
     * Starts the server and activates a terminal with the id, as the terminal activation stores it.
     */
    private void activateTerminal(String terminalId, String lowestVersion) throws Exception {
        // Waits for background tasks already queued, so they do not overlap the check this method
        // starts.
        BusRecorder.waitForBackgroundTasks();
        int port = McmServerRule.freePort();
        // Ids in the set are answered as blocked. With lowestVersion "2.0" the app counts as out
        // of date, and with "1.0" it does not.
        server = new DeviceApiServer(port, "/deviceapi/", Set.of("T-BLOCKED"), lowestVersion);
        urls.setBlockCheckUrl("http://127.0.0.1:" + port + "/deviceapi/");
        // Storing the terminal id starts the check. The wait ends once getBackendTaskLastSuccess
        // is non-zero, or after 10000 ms.
        SettingsHelper.getInstance().setActiveExternalDeviceTerminalId(terminalId);
        BusRecorder.waitFor(() -> SettingsHelper.getInstance().getBackendTaskLastSuccess() != 0, 10000);
    }

    private static AlertDialog notice(FragmentActivity activity) {
        // Finds the notice by its "dialog" tag and returns null while none is shown; the wait in
        // the blocked test relies on this null.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    @Test
    public void outOfDateVersionGetsTheDashboardWarning() throws Exception {
        // The dashboard is created before the check, so the warning has to reach a screen that is
        // already showing.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activateTerminal("T-5", "2.0");
        assertTrue(SettingsHelper.getInstance().isSmartPosOutOfDate());
        assertFalse(SettingsHelper.getInstance().isSmartPosBlocked());

        TextView warning = (TextView) dashboard.findViewById(R.id.warning_text);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("This version of the application is out of date. Update it", warning.getText().toString());
        // An out-of-date app still opens refund, unlike the blocked case below.
        CardTerminal.menu(dashboard, R.string.refund);
        assertEquals(RefundActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockedDeviceLosesCardMcmAndApiPayments() throws Exception {
        // Card payments and the card payment service are switched on, so hidden card buttons can
        // only come from the block, not from settings.
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("prefCardsIsActivated", true)
                .putBoolean("prefIcmpEnabled", true).commit();
        activateTerminal("T-BLOCKED", "1.0");
        assertTrue(SettingsHelper.getInstance().isSmartPosBlocked());
        // The first recorded request shows what the app sends: the terminal id as deviceId and the
        // app's own version.
        JSONObject sent = server.getRequests().get(0).getJSONObject("request");
        assertEquals("T-BLOCKED", sent.getString("deviceId"));
        assertEquals("1.0", sent.getString("applicationVersion"));

        TransactionRequest request = new TransactionRequest();
        request.currency = CurrencyEnum.CZK;
        request.setTransactionAmount(new BigDecimal("10.00"));
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class,
                new Intent().putExtra("transaction_request", request)).setup().get();
        // A 10.00 CZK overview while blocked: card and MCM buttons are gone and only cash remains.
        assertEquals(View.GONE, overview.findViewById(R.id.btn_pay_by_card).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.btn_pay_by_mcm).getVisibility());
        assertEquals(View.VISIBLE, overview.findViewById(R.id.btn_pay_by_cash).getVisibility());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        CardTerminal.menu(dashboard, R.string.refund);
        // While blocked, choosing refund from the menu starts no activity.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // another app's payment gets the blocked notice, and leaving it ends the request
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smartpos://purchase?amount=1000&backUrl=caller%3A%2F%2Fdone"));
        ApiRequestActivity api = Robolectric.buildActivity(ApiRequestActivity.class, intent).setup().get();
        // Idling lets the blocked notice's dialog fragment be shown.
        shadowOf(Looper.getMainLooper()).idle();
        // its refresh asks the server again
        notice(api).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Refresh sends a second request. Because the device is still blocked, the wait also needs
        // the notice to be shown again.
        BusRecorder.waitFor(() -> server.getRequests().size() == 2 && notice(api) != null, 10000);
        // Leaving the notice ends the request with state=ERROR on the back URL, the same form used
        // when no terminal is activated.
        notice(api).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isFinishing());
        assertEquals("caller://done?state=ERROR", shadowOf(api).getNextStartedActivity().getData().toString());
    }
}
