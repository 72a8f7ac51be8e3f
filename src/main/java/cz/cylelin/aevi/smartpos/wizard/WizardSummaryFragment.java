/*
 * Final wizard step: it shows the summary layout, and process returns 1 without reading the data.
 * Applying it clears the wizard-required flag in SettingsHelper. Every list built by
 * WizardScenarioFactory ends with this step, so this is where the wizard's completion is recorded.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

public class WizardSummaryFragment extends AbsWizardFragment {

    /**
     * The tag comes from WizardCountrySettingsFragment, not this class.
     */
    private static final String TAG = LogUtils.getTag(WizardCountrySettingsFragment.class);

    @Override
    protected View createView(WizardCallingVariant callingvariant, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_summary, container, false);
        Views.inject(this, view);

        return view;
    }

    @Override
    public int getTitleRes() {
        return R.string.cash_settings_wizard;
    }

    @Override
    public int process(WizardData wizardData) {
        return 1;
    }

    @Override
    public void apply(WizardData wizardData, ShopItemProvider shopItemProvider) {
        // Clearing the flag is the only effect of applying the summary, and it happens regardless
        // of what wizardData or shopItemProvider hold.
        SettingsHelper.getInstance().setWizardRequired(false);
    }
}
