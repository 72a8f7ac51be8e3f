/*
 * Lets the user choose card and MCM payment acceptance during the wizard. createView seeds two
 * flags from earlier wizard data or from the current settings, and the checkbox listener keeps
 * them in step with the UI. process stores the flags in the wizard data and adds the ICMP and MCM
 * settings fragments to the scenario blacklist or removes them. apply saves the flags to
 * SettingsHelper. A stored flag in the data stops process from repeating this until createView
 * runs again.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Fragment to set the payment method
 */
public class WizardPaymentMethodFragment extends AbsWizardFragment implements CompoundButton.OnCheckedChangeListener {

    private static final String logTag = LogUtils.getTag( WizardCountrySettingsFragment.class );

    private static final String alreadyStoredKey = logTag + "already_stored";

    CheckBox cardsCheckbox;

    CheckBox mcmCheckbox;

    // local variables to store the values on lifecycle methods
    boolean cardsEnabled;

    boolean mcmEnabled;

    @Override
    public int process( WizardData data ) {
        // process does nothing until the view has been bound, because mcmCheckbox stays null
        // before that.
        if ( mcmCheckbox != null ) {
            // The alreadyStoredKey guard makes repeated process calls for one showing write the
            // flags and update the blacklist only once; createView resets it to false.
            if ( !data.getBoolean( alreadyStoredKey ) ) {
                data.putBoolean( alreadyStoredKey, true );
                data.putBoolean( "payment_method_cards", cardsEnabled );
                data.putBoolean( "payment_method_mcm", mcmEnabled );

                // activity is set lazily from the host, which must implement IWizardActivity.
                if ( activity == null ) {
                    activity = (IWizardActivity) getActivity();
                }
                // remove ICMP setting if NOT cards are enabled - need to update visibility
                // of ICMP settings in next fragments
                if ( cardsEnabled ) {
                    activity.startWizard( ScenarioBlacklist.REMOVE, WizardSettingsIcmpFragment.class );
                } else {
                    activity.startWizard( ScenarioBlacklist.ADD, WizardSettingsIcmpFragment.class );
                }

                // Remove MCM setting if NOT mcm is enabled
                if ( mcmEnabled ) {
                    activity.startWizard( ScenarioBlacklist.REMOVE, WizardSettingsMcmFragment.class );
                } else {
                    activity.startWizard( ScenarioBlacklist.ADD, WizardSettingsMcmFragment.class );
                }
            }
        }
        // The same value is returned whether or not anything was stored.
        return 1;
    }

    @Override
    protected View createView( WizardCallingVariant variant, WizardData data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_wizard_payment_method, container, false );
        Views.inject( this, view );

        // fill back the data if needed - up/rewind
        if ( !data.isEmpty() ) {
            // Once createView has run, data is non-empty because it holds alreadyStoredKey, so
            // later views restore from data, and flags never stored by process then read as false.
            cardsEnabled = data.getBoolean( "payment_method_cards" );
            mcmEnabled = data.getBoolean( "payment_method_mcm" );
        } else {
            final SettingsHelper helper = SettingsHelper.getInstance();
            cardsEnabled = helper.isCardsActivated();
            mcmEnabled = helper.isMcmActivated();
        }

        // default value of saved on fragment - allow to set local variables
        data.putBoolean( alreadyStoredKey, false );

        // if MCM is disabled for the profile remove the controls from the screen
        if ( !getResources().getBoolean( R.bool.mcm_enabled ) ) {
            // With the mcm_enabled resource false, the MCM checkbox is hidden, its flag is forced
            // off and no listener is attached, so the user cannot turn it back on.
            LogUtils.verbose( logTag, "MCMobile is disabled in the application profile. Removing from the screen" );
            mcmCheckbox.setVisibility( View.GONE );
            mcmEnabled = false;
        } else {
            mcmCheckbox.setOnCheckedChangeListener( this );
        }
        // value initialization
        mcmCheckbox.setChecked( mcmEnabled );
        // The listener is attached before setChecked, so a change from the seeded value writes
        // that same value back into cardsEnabled.
        cardsCheckbox.setOnCheckedChangeListener( this );
        cardsCheckbox.setChecked( cardsEnabled );
        return view;
    }

    @Override
    public void apply( WizardData data, ShopItemProvider itemProvider ) {
        final SettingsHelper helper = SettingsHelper.getInstance();
        // Saves the flags held by the fragment; the data argument is not read.
        helper.setCardsActivated( cardsEnabled );
        helper.setMcmActivated( mcmEnabled );
    }

    @Override
    public int getTitleRes() {
        return R.string.payment_method_settings;
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        // Buttons are matched by identity against the two bound checkboxes; any other button is
        // ignored.
        if ( buttonView == cardsCheckbox ) {
            LogUtils.verbose( logTag, "onCheckedChanged->Cards acceptance " + ( isChecked ? "allowed" : "disabled" ) );
            cardsEnabled = isChecked;
        } else if ( buttonView == mcmCheckbox ) {
            LogUtils.verbose( logTag, "onCheckedChanged->MCM acceptance " + ( isChecked ? "allowed" : "disabled" ) );
            mcmEnabled = isChecked;
        }
    }
}
