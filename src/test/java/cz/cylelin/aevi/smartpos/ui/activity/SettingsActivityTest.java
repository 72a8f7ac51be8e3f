/*
 * Drives the general settings screen under Robolectric. Each test launches SettingsActivity
 * through the ScreensRule and runs the main looper until it is idle. It then works on the
 * SettingsFragment found in the fragment container, clicking preferences the way the preference
 * tree does. The helpers share the activity and settings fields, so start must run before click,
 * dialog or chooseLanguage. Tests cover which screen each entry opens, in-place edits of discount,
 * currency and camera delay, a restart after a language change, and the block check sent to a
 * local Device API server.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.ScreensRule;
import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.mcm.McmServerRule;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.profile.Urls;
import cz.cylelin.aevi.smartpos.security.PasscodePreferencesActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.WizardActivity;
import cz.cylelin.aevi.smartpos.wizard.WizardCallingVariant;
import cz.cylelin.aevi.smartpos.wizard.WizardVATSettingsFragment;
import cz.cylelin.smartpos.BusRecorder;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The general settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final ScreensRule screens = new ScreensRule();

    /**
     * Replaced on each start, including the relaunch after a language change, so the helpers
     * always act on the current screen.
     */
    private SettingsActivity activity;

    private SettingsFragment settings;

    @Before
    public void setUp() {
        // Clears ORMLite's static helper so the screen opens a database for this test instead of
        // one kept from an earlier test.
        OpenHelperManager.setHelper(null);
    }

    private void start(Intent intent) {
        // The launch intent may be null; the language test passes the intent the finishing screen
        // started, which relaunches it.
        activity = screens.launch(SettingsActivity.class, intent).get();
        idle();
        // The looper is run before the lookup so the fragment's transaction has been committed and
        // the lookup finds it.
        settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as a dialog's show or a
        // restart has happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(String key) {
        // Calls the fragment as a tap on the preference would, passing the screen and the
        // preference found by key.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
        idle();
        // Robolectric hands out started intents one at a time, so each click returns the intent
        // that this click started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private AlertDialog dialog(String tag) {
        // Dialog fragments are looked up in the support fragment manager, not the framework one
        // that holds the settings fragment.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void assertSameStart(Intent expected, Intent started) {
        // filterEquals compares action, data, type, component and categories but ignores extras,
        // so the extras are compared separately through their string form.
        assertTrue(expected.filterEquals(started));
        assertEquals(expected.getExtras().toString(), started.getExtras().toString());
    }

    @Test
    public void theEntriesOpenTheirScreens() {
        start(null);
        assertEquals(SettingsIcmpActivity.class.getName(), click("prefCreditCards").getComponent().getClassName());
        assertEquals(SettingsMcmActivity.class.getName(), click("prefMCM").getComponent().getClassName());
        assertEquals(PasscodePreferencesActivity.class.getName(), click("prefSecurityPinSpecialActions").getComponent().getClassName());
        // The wizard entries are checked by their whole intent, extras included, because both
        // start WizardActivity with different arguments.
        assertSameStart(WizardActivity.createIntent(activity, WizardCallingVariant.WIZARD_ON_DEMAND), click("prefCashSettingWizard"));
        assertSameStart(WizardActivity.createOnlyFragmentIntent(activity, WizardVATSettingsFragment.class), click("prefVATSettings"));

        Preference print = settings.findPreference("prefPrintSwitch");
        // The print switch is checked through its own row view: its summary first shows that
        // printing is off, and a click on its layout starts the printing screen.
        View row = print.getView(null, null);
        assertEquals(activity.getString(R.string.printing_off_summary), ((android.widget.TextView) row.findViewById(R.id.print_text_summary)).getText().toString());
        row.findViewById(R.id.print_preference_layout).performClick();
        assertEquals(SettingsPrintingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void valuesAreEditedInPlace() {
        // The country is set before start so the screen is built with it.
        SettingsHelper.getInstance().setCompanyCountry(CountryEnum.OTHER);
        start(null);
        // a country without company data hides its entries
        assertNull(settings.findPreference("prefWorkshopSettings"));
        assertNull(settings.findPreference("prefReceiptFormatSettings"));

        EditText discount = ((EditTextPreference) settings.findPreference("prefDefaultDiscout")).getEditText();
        // Each setText runs the field's check at once: an empty text gives the unknown warning and
        // -1 gives the low warning.
        discount.setText("");
        assertEquals(activity.getString(R.string.settings_discount_warning_unknown), discount.getError());
        discount.setText("-1");
        assertEquals(activity.getString(R.string.settings_discount_warning_low), discount.getError());
        // A leading zero is removed, so 07 is rewritten to 7, and the valid value clears the
        // error.
        discount.setText("07");
        assertEquals("7", discount.getText().toString());
        assertNull(discount.getError());

        ListPreference currency = (ListPreference) settings.findPreference("prefDefaultCurrencyCode");
        // The list offers one entry for each currency code of the app profile.
        assertEquals(SmartPosApp.getProfile().getCurrencyCodes().length, currency.getEntryValues().length);
        // The string value set on the list is read back through PaymentHelper as the int 978.
        currency.setValue("978");
        assertEquals(978, PaymentHelper.getDefaultCurrency(activity));

        click("prefCameraDelay");
        AlertDialog slider = dialog("dialog");
        ((SeekBar) slider.findViewById(R.id.seekBar)).setProgress(7);
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3500, SettingsHelper.getInstance().getCameraDelayValue());
    }

    @Test
    public void theScreenStartsAgainInTheChosenLanguage() {
        // no answer of the app start's Device API request reaches the screens while they restart
        BusRecorder.waitForBackgroundTasks();
        start(null);
        chooseLanguage("Čeština");
        // After the change, the relaunched screen's title comes from the Czech resources;
        // switching back gives the English title.
        assertEquals("Nastavení", activity.getTitle().toString());
        chooseLanguage("English");
        assertEquals("Settings", activity.getTitle().toString());
    }

    /**
     * Picks the language in the settings' list as the user does and opens the screen that starts again.
     */
    private void chooseLanguage(String name) {
        ListPreference languages = (ListPreference) settings.findPreference("prefLanguageCode");
        // The row is found by identity in the list's adapter because performItemClick needs a
        // position, and the adapter holds the shown preferences in order.
        ListView list = settings.getView().findViewById(android.R.id.list);
        int row = 0;
        while (list.getAdapter().getItem(row) != languages) {
            row++;
        }
        // Clicking the row opens the list preference's dialog, which becomes the latest alert
        // dialog after idling.
        list.performItemClick(null, row, row);
        idle();
        // The dialog item is picked by the position of the display name among the entries, as a
        // user picks by name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(languages.getEntries()).indexOf(name));
        idle();
        // Choosing a language finishes the screen; the intent it started is used to launch the new
        // instance.
        assertTrue(activity.isFinishing());
        start(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theBlockCheckAsksTheDeviceApi() throws Exception {
        BusRecorder.waitForBackgroundTasks();
        // A local server on a free port answers the block check for terminal T100, and the
        // profile's URL points at it until finally puts the old URL back.
        int port = McmServerRule.freePort();
        DeviceApiServer server = new DeviceApiServer(port, "/deviceapi/", Collections.singleton("T100"), "1");
        Urls urls = SmartPosApp.getProfile().getUrls();
        String url = urls.getBlockCheckUrl();
        urls.setBlockCheckUrl("http://127.0.0.1:" + port + "/deviceapi/");
        try {
            // a new terminal id is checked at once by the app
            SettingsHelper.getInstance().setActiveExternalDeviceTerminalId("T100");
            // Polls up to 750 times with 20 ms sleeps, about 15 seconds, idling the looper each
            // time so the answer handled on the main thread can set the blocked flag.
            for (int i = 0; i < 750 && !SettingsHelper.getInstance().isSmartPosBlocked(); i++) {
                idle();
                Thread.sleep(20);
            }
            // The flag is reset so that the later assertion shows the screen's own check set it
            // again.
            SettingsHelper.getInstance().setSmartPosBlocked(false);
            // as the dashboard's link to a blocked state starts it
            start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("START_ACCOUNT_BLOCK_TASK", true));
            Preference block = settings.findPreference("prefCheckIfBlockedPreference");
            // The block preference is enabled again once its check is done, so this waits for that
            // with the same 15 second bound.
            for (int i = 0; i < 750 && !block.isEnabled(); i++) {
                idle();
                Thread.sleep(20);
            }
            // asked once, though the screen reloads itself when it resumes
            assertEquals(2, server.getRequests().size());
            assertTrue(SettingsHelper.getInstance().isSmartPosBlocked());
            assertEquals(activity.getString(R.string.blocked), block.getSummary().toString());
        } finally {
            urls.setBlockCheckUrl(url);
            server.close();
        }
    }
}
