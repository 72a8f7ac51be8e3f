/*
 * Wizard step that shows the MCM settings layout. Its apply stores nothing, and process returns 1
 * without reading the wizard data. When shown, it passes its class to startWizard with
 * ScenarioBlacklist.ADD. On removal it also removes whatever fragment currently sits in
 * mcm_container. If that commit fails, it logs a warning instead of throwing.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Wizard step showing the MCM settings.
 * 
 */
public class WizardSettingsMcmFragment extends AbsWizardFragment {

    private static final String TAG = LogUtils.getTag(WizardCountrySettingsFragment.class);

    @Override
    protected View createView(WizardCallingVariant callingvariant, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wizardSettingsFragment = inflater.inflate(R.layout.fragment_wizard_settings_mcm, container, false);
        Views.inject(this, wizardSettingsFragment);

        return wizardSettingsFragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_settings_mcm;
    }

    @Override
    public int process(WizardData wizardData) {
        return 1;
    }

    @Override
    public void onWizardShown() {
        // Uses the class literal rather than getClass(), so a subclass would still pass
        // WizardSettingsMcmFragment.
        activity.startWizard(ScenarioBlacklist.ADD, WizardSettingsMcmFragment.class);
    }

    @Override
    public void apply(WizardData wizardData, ShopItemProvider shopItemProvider) {

    }

    @Override
    public void removeContainerFragment() {
        super.removeContainerFragment();
        FragmentManager fm = getActivity().getFragmentManager();
        // Looked up at removal time rather than cached, so if nothing is in mcm_container the
        // lookup returns null and the removal is skipped.
        Fragment fragment = fm.findFragmentById(R.id.mcm_container);
        if (fragment != null) {
            try {
                // Android's commit throws IllegalStateException after the activity state is saved.
                // The exception is caught and logged so the base cleanup above still counts.
                fm.beginTransaction().remove(fragment).commit();
            } catch (IllegalStateException e) {
                LogUtils.warn(TAG, "Unable to remove '" + fragment + "' from the Fragment manager because " + e.getMessage());
            }
        }
    }
}
