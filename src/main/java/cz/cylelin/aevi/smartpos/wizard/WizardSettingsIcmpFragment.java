/*
 * Wizard step that shows the ICMP settings layout and registers itself as the go-to-dashboard
 * listener of the fragment found in terminal_container. It leaves the step by one of two paths:
 * that container calls goToDashboard, or the bus delivers an activation-done event. Both paths run
 * finishWizard. Bus registration happens in onAttach and is undone in onDetach, so events reach
 * the step only while it is attached. apply stores nothing, and process returns 1 without reading
 * the wizard data.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.ui.fragment.GoToDashboardListener;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsIcmpFragment$UpdateAfterActivationDone;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Wizard step showing the ICMP settings.
 * 
 */
public class WizardSettingsIcmpFragment extends AbsWizardFragment implements GoToDashboardListener {

    /**
     * The tag is taken from WizardCountrySettingsFragment, so this step's log lines carry that
     * class's tag.
     */
    private static final String TAG = LogUtils.getTag(WizardCountrySettingsFragment.class);

    /**
     * Captured in createView and used again in removeContainerFragment, so removal targets the
     * same instance that was given the listener.
     */
    private Fragment containerFragment;

    @Override
    protected View createView(WizardCallingVariant callingvariant, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_settings_icmp, container, false);
        Views.inject(this, view);
        // The fragment in terminal_container must exist and implement GoToDashboardListener.
        // Otherwise the cast or the setListener call on the next line throws.
        containerFragment = getActivity().getFragmentManager().findFragmentById(R.id.terminal_container);
        ((GoToDashboardListener)containerFragment).setListener(this);

        return view;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_settings_icmp;
    }

    @Override
    public int process(WizardData wizardData) {
        return 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration is what lets Otto deliver events to the @Subscribe method below; it must
        // stay paired with the unregister in onDetach.
        SmartPosBus.getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SmartPosBus.getBus().unregister(this);
    }

    @Override
    public void setListener(GoToDashboardListener goToDashboardListener) {

    }

    @Override
    public void onWizardShown() {
        // Passes this step's class to startWizard with ScenarioBlacklist.ADD as soon as it is
        // shown. This is the same call finishWizard makes before calling showStep.
        activity.startWizard(ScenarioBlacklist.ADD, getClass());
    }

    @Override
    public void apply(WizardData wizardData, ShopItemProvider shopItemProvider) {

    }

    @Override
    public void goToDashboard() {
        finishWizard();
    }

    @Override
    public void removeContainerFragment() {
        super.removeContainerFragment();
        // Null if createView never ran; in that case only the base cleanup happens.
        if (containerFragment != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            try {
                // Android's commit throws IllegalStateException when the activity state has
                // already been saved. The exception is logged as a warning instead of being
                // propagated.
                fm.beginTransaction().remove(containerFragment).commit();
            } catch (IllegalStateException e) {
                LogUtils.warn(TAG, "Unable to remove '" + containerFragment + "' from the Fragment manager because " + e.getMessage());
            }
        }
    }

    /**
     * Shared by both exit paths, the container's goToDashboard and the activation-done event, so
     * they behave identically.
     */
    private void finishWizard() {
        // blacklist this step and move the wizard on
        activity.startWizard(ScenarioBlacklist.ADD, getClass());
        activity.showStep(1);
    }

    /**
     * Otto invokes this for each posted UpdateAfterActivationDone event while the fragment is
     * registered.
     */
    @Subscribe
    public void onActivationSuccessImpl(SettingsIcmpFragment$UpdateAfterActivationDone ev) {
        finishWizard();
    }
}
