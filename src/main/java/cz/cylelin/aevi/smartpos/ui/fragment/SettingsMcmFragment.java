/*
 * Shows the MCM settings screen. It loads preferences from XML, fills the acquirer list from the
 * app profile, and enables the merchant, acquirer, token and terminal fields according to the
 * stored activation flag. The activation checkbox toggles those fields through
 * SettingsMcmFragment$1, and clicking it starts or stops the MCM services. Inside the wizard it
 * forces activation on and removes the checkbox, and while resumed it listens to shared preference
 * changes to refresh summaries.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.McmServicesHelper;
import cz.cylelin.aevi.smartpos.helpers.PreferenceScreenHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.WizardActivity;
import cz.cylelin.aevi.smartpos.wizard.WizardCallingVariant;
import cz.cylelin.smartpos.util.LogUtils;

public class SettingsMcmFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = LogUtils.getTag(SettingsMcmFragment.class);
    private Preference activatedPreference;
    private ListPreference acquirerCodePreference;
    private Preference merchantIdPreference;
    PreferenceScreenHelper preferenceScreenHelper;
    private Preference secretTokenPreference;
    private Preference terminalIdPreference;

    /**
     * Starts or stops the MCM services based on the stored activation flag rather than the
     * checkbox, so the flag must already hold the new value.
     */
    private void updateMcmServices() {
        if (SettingsHelper.getInstance().isMcmActivated()) {
            McmServicesHelper.getInstance().start(getActivity());
        } else {
            McmServicesHelper.getInstance().stop(getActivity());
        }
    }

    /**
     * Places the cursor after the existing text; for example, a 6-character value puts it at
     * position 6.
     */
    private void moveCursorToEnd(EditTextPreference preference) {
        preference.getEditText().setSelection(preference.getEditText().length());
    }

    private void refreshPreference(Preference p) {
        this.preferenceScreenHelper.updateSummary(p);
    }

    /**
     * Static bridge that lets the checkbox listener reach the private setter.
     */
    static void setFieldsEnabled(SettingsMcmFragment fragment, boolean isEnabled) {
        fragment.setMcmFieldsEnabled(isEnabled);
    }

    /**
     * All four fields follow the same flag; activatedPreference itself is not changed here.
     */
    private void setMcmFieldsEnabled(boolean isEnabled) {
        this.merchantIdPreference.setEnabled(isEnabled);
        this.acquirerCodePreference.setEnabled(isEnabled);
        this.secretTokenPreference.setEnabled(isEnabled);
        this.terminalIdPreference.setEnabled(isEnabled);
    }

    /**
     * A missing checkbox makes this a no-op. An unchecked box is ticked, the fields are enabled
     * and the services are started before the box is removed from the screen.
     */
    public void onWizardCompleted(WizardCallingVariant callingVariant) {
        CheckBoxPreference mcmIsActivated = (CheckBoxPreference) findPreference("prefMcmIsActivated");
        if (mcmIsActivated != null) {
            if (!mcmIsActivated.isChecked()) {
                mcmIsActivated.setChecked(true);
                setMcmFieldsEnabled(true);
                updateMcmServices();
            }
            // The checkbox is removed even when it was already checked.
            getPreferenceScreen().removePreference(mcmIsActivated);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_settings_mcm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_mcm);
        this.preferenceScreenHelper = new PreferenceScreenHelper(getPreferenceScreen());
        this.acquirerCodePreference = (ListPreference) findPreference("prefMcmAquirerCode");
        // Entries and values come from the profile's bank names and codes, which pair up by index;
        // the summary is refreshed right after they are set.
        this.acquirerCodePreference.setEntries(SmartPosApp.getProfile().getBankNames());
        this.acquirerCodePreference.setEntryValues(SmartPosApp.getProfile().getBankCodes());
        refreshPreference(this.acquirerCodePreference);
        this.activatedPreference = findPreference("prefMcmIsActivated");
        this.merchantIdPreference = findPreference("prefMcmMerchantId");
        this.secretTokenPreference = findPreference("prefMcmSecretToken");
        this.terminalIdPreference = findPreference("prefMcmTerminalId");
        // Inside WizardActivity the screen is handled as a completed wizard step straight away.
        if (getActivity() instanceof WizardActivity) {
            onWizardCompleted(((WizardActivity) getActivity()).getWizardCallingVariant());
        }
        // Field state follows the stored activation flag rather than the checkbox.
        if (SettingsHelper.getInstance().isMcmActivated()) {
            setMcmFieldsEnabled(true);
        } else {
            setMcmFieldsEnabled(false);
        }
        this.activatedPreference.setOnPreferenceChangeListener(new SettingsMcmFragment$1(this));
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registration in onResume, so summaries refresh only while
        // the screen is resumed.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference instanceof EditTextPreference) {
            moveCursorToEnd((EditTextPreference) preference);
        }
        // Clicks on the activation checkbox update the services and return false without base
        // handling; all other clicks go to the superclass.
        if (preference.getKey().equals("prefMcmIsActivated")) {
            updateMcmServices();
            return false;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any changed key refreshes the summary of the preference with that key.
        refreshPreference(findPreference(key));
    }
}
