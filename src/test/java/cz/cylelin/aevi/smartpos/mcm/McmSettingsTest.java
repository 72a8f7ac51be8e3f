/*
 * Robolectric tests of the MCM settings. The first test checks that the acquirer list mirrors the
 * profile's banks and that the merchant field stays disabled until MCM is switched on. It then
 * checks that the switch starts McmTransactionService and schedules the reversal alarm, that edits
 * are stored, and that switching off stops the service and leaves no alarm. The second test opens
 * the wizard with only the MCM step and expects no switch, enabled fields and MCM already on.
 */
package cz.cylelin.aevi.smartpos.mcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.service.McmReversalService;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsMcmActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsMcmFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.WizardActivity;
import cz.cylelin.aevi.smartpos.wizard.WizardSettingsMcmFragment;
import cz.cylelin.smartpos.service.McmTransactionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The MCM settings screen: the merchant's MCM data, the acquirer from the profile's banks, and the
 * switch that starts and stops the MCM services.
 */
@RunWith(RobolectricTestRunner.class)
public class McmSettingsTest {

    /**
     * Preference clicks go through PreferenceScreen.onItemClick. The row is taken as the
     * preference's order plus the list's header count, which matches only for a preference placed
     * directly on this screen.
     */
    private static void click(SettingsMcmFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        screen.onItemClick(list, null, preference.getOrder() + list.getHeaderViewsCount(), 0);
        // Idling runs work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingMcmOnStartsItsServicesAndOffStopsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsMcmActivity activity = Robolectric.buildActivity(SettingsMcmActivity.class).setup().get();
        // The fragment is looked up by the tag "main_fragment" in the platform fragment manager,
        // not the support one.
        SettingsMcmFragment fragment = (SettingsMcmFragment) activity.getFragmentManager().findFragmentByTag("main_fragment");
        ListPreference acquirer = (ListPreference) fragment.findPreference("prefMcmAquirerCode");
        assertArrayEquals(SmartPosApp.getProfile().getBankNames(), acquirer.getEntries());
        assertArrayEquals(SmartPosApp.getProfile().getBankCodes(), acquirer.getEntryValues());
        EditTextPreference merchant = (EditTextPreference) fragment.findPreference("prefMcmMerchantId");
        // The merchant field stays disabled while MCM is off.
        assertFalse(merchant.isEnabled());

        // Each click toggles the switch; this first click turns MCM on, and the second click below
        // turns it off.
        click(fragment, "prefMcmIsActivated");
        assertTrue(SettingsHelper.getInstance().isMcmActivated());
        assertTrue(merchant.isEnabled());
        assertEquals(McmTransactionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm returns the recorded alarm; its saved intent has to target
        // McmReversalService.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(McmReversalService.class.getName(), alarm.getComponent().getClassName());

        merchant.setText("M-900");
        // The acquirer is set by the first bank code, and its summary must then show the first
        // bank name. Codes and names therefore pair up by index.
        acquirer.setValue(SmartPosApp.getProfile().getBankCodes()[0].toString());
        assertEquals("M-900", SmartPosApp.getInstance().getPreferences().getString("prefMcmMerchantId", null));
        assertEquals(SmartPosApp.getProfile().getBankNames()[0], acquirer.getSummary());

        click(fragment, "prefMcmIsActivated");
        assertFalse(SettingsHelper.getInstance().isMcmActivated());
        assertFalse(merchant.isEnabled());
        // Switching off must record a stopped service and leave no alarm scheduled.
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void wizardStepSwitchesMcmOn() {
        Application app = RuntimeEnvironment.getApplication();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class,
                WizardActivity.createOnlyFragmentIntent(app, WizardSettingsMcmFragment.class)).setup().get();
        // Idling lets the wizard's fragment transactions run, so the MCM fragment is inside its
        // container before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsMcmFragment fragment = (SettingsMcmFragment) wizard.getFragmentManager().findFragmentById(R.id.mcm_container);

        // The wizard step has no switch preference. Just opening it turns MCM on, enables the
        // fields and starts McmTransactionService.
        assertNull(fragment.findPreference("prefMcmIsActivated"));
        assertTrue(fragment.findPreference("prefMcmMerchantId").isEnabled());
        assertTrue(SettingsHelper.getInstance().isMcmActivated());
        assertEquals(McmTransactionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
