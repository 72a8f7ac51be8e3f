/*
 * Settings screen built from the settings XML resource, extended with per-profile currency and
 * language choices, a device block check and a bug-report flow. initPreferences binds the fields
 * and adjusts the screen. It runs in onCreate and again from reloadPreferences, which onResume
 * triggers whenever the company country is not OTHER. The block check runs through
 * DoDeviceApiRequest and the retained DataFragment, which calls back into applyBlockCheckResult or
 * updateBlockState. Bug-report and update events arrive on the SmartPosBus and are handed to a
 * BackgroundEventsFragment while the fragment is not resumed.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.ShowMessageDialog;
import cz.cylelin.aevi.smartpos.bus.ShowProgressDialog;
import cz.cylelin.aevi.smartpos.bus.UpdateRequestTaskFinished;
import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.helpers.DeviceApiHelper;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.PreferenceScreenHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.security.PasscodePreferencesActivity;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsIcmpActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsMcmActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.BugReportDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogStdFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogStdFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.SliderDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.SliderDialogFragment$Builder;
import cz.cylelin.aevi.smartpos.ui.helper.BugReportHelper;
import cz.cylelin.aevi.smartpos.ui.preference.PrintSwitchPreference;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.WizardActivity;
import cz.cylelin.aevi.smartpos.wizard.WizardCallingVariant;
import cz.cylelin.aevi.smartpos.wizard.WizardCountrySettingsFragment;
import cz.cylelin.aevi.smartpos.wizard.WizardReceiptFormatSettingsFragment;
import cz.cylelin.aevi.smartpos.wizard.WizardVATSettingsFragment;
import cz.cylelin.aevi.smartpos.wizard.WizardWorkshopSettingsFragment;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as a shared-preference listener to refresh summaries, and as the callback of its own
 * Handler for the bug-report messages.
 */
public class SettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Handler.Callback
{

    private static final String logTag = LogUtils.getTag( SettingsFragment.class );

    /**
     * Rebuilt in each initPreferences, because a reload replaces the preference screen contents.
     */
    private PreferenceScreenHelper screenHelper;

    /**
     * Rebound by each initPreferences. DoDeviceApiRequest and the block-result methods write to it
     * directly.
     */
    Preference blockPreference;

    /**
     * Re-read from the intent extra START_ACCOUNT_BLOCK_TASK on every initPreferences. When set,
     * the check shows progress and result dialogs; DataFragment resets it after showing a result.
     */
    boolean startAccountBlockTask;

    // true pokud se ma spustit kontrola blokace; hodnota se nastavi na false pri spusteni zadosti
    // je vyuzito v metode initPreferences pro rozhodnuti (ne)spuštění accountBlockTask
    boolean accountBlockTaskLaunch;

    /**
     * The bundle given to onCreate; null on a fresh start until the first initPreferences.
     * initPreferences reads the saved launch flag from it instead of the intent.
     */
    private Bundle savedState;

    /**
     * Looked up by tag "background_task_fragment_tag", so the retained instance outlives
     * re-creation of this fragment.
     */
    SettingsFragment$DataFragment dataFragment;

    /**
     * Created for each bug-report export and used to hold bus events that arrive while this
     * fragment is not resumed.
     */
    private BackgroundEventsFragment backgroundEventsFragment;

    /**
     * Delivers messages to handleMessage through the Handler.Callback this fragment implements.
     */
    private Handler handler = new Handler( this );

    /**
     * Shared with DoDeviceApiRequest; set when a check shows progress and re-read from the
     * "dialog" tag when the result is applied.
     */
    ProgressDialogStdFragment progressDialog;

    /**
     * The last dialog shown by the bus handlers, dismissed before the next message dialog is
     * shown.
     */
    private DialogFragment dialogFragment;

    /**
     * objects[0] is where and objects[1] is when. The result reads
     * "<what_happened>:\n<where>\n\n<when_it_happened>:\n<when>".
     */
    private String buildBugReportMessage( Object[] objects )
    {
        final String where = (String) objects[0];
        final String when = (String) objects[1];

        final StringBuilder message = new StringBuilder();
        message.append( getString( R.string.what_happened ) ).append( ":\n" );
        message.append( where ).append( "\n\n" );
        message.append( getString( R.string.when_it_happened ) ).append( ":\n" );
        message.append( when );

        return message.toString();
    }

    /**
     * With a stored recipient the report is sent at once. Otherwise a contacts dialog opens with
     * code 20, and handleMessage case 20 sends the report once a contact is picked.
     */
    private void sendBugReport( Uri uri, String bugReportFileName )
    {
        final String defaultAddress = BugReportHelper.getRecipientAddress( getActivity() );
        if ( defaultAddress != null )
        {
            BugReportHelper.sendBugReport( getActivity(), defaultAddress, bugReportFileName, uri );
        }
        else
        {
            // default contact is not set, we need to ask for one
            BugReportHelper.newContactsDialog( getActivity(), uri, 20 ).show(
                ( (FragmentActivity) getActivity() ).getSupportFragmentManager(), "dialog" );
        }
    }

    @Override
    public int getTitleRes()
    {
        return R.string.title_activity_settings;
    }

    /**
     * Returns true for the codes it handles; false lets the Handler fall back to its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage( Message message )
    {
        boolean result = true;
        switch ( message.what )
        {
            // contact selected for the bug report
            case 20:
                // The first element is the picked contact; a null contact means nothing is stored
                // or sent.
                Object[] objects = (Object[]) message.obj;
                final BugReportHelper.ProfileName contact = (BugReportHelper.ProfileName) objects[0];
                if ( contact != null )
                {
                    // The chosen display name is stored for later reports. This send passes no
                    // file name, unlike sendBugReport.
                    SettingsHelper.getInstance().setContactsProfileName( contact.displayName.toString() );
                    BugReportHelper.sendBugReport( getActivity(), contact.address, null, contact.uri );
                }
                break;
            // bug report description confirmed, export the logs
            case 30:
            {
                final Context context = getActivity().getApplicationContext();
                // A fresh buffer for each export. The bus registration below must come before
                // exportLogs, so progress and result events reach the subscribers.
                backgroundEventsFragment = new BackgroundEventsFragment();
                SmartPosBus.getBus().register( this );

                final BugReportHelper bugReportHelper = new BugReportHelper( context );
                objects = (Object[]) message.obj;
                bugReportHelper.exportLogs( backgroundEventsFragment, buildBugReportMessage( objects ) );
                break;
            }
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Binds fields and adjusts preferences on the current screen. It must run after
     * addPreferencesFromResource, since every lookup here depends on the loaded XML.
     */
    private void initPreferences()
    {
        // Reusing the retained instance keeps a check started before re-creation connected to this
        // screen.
        dataFragment = (SettingsFragment$DataFragment) getFragmentManager().findFragmentByTag( "background_task_fragment_tag" );
        if ( dataFragment == null )
        {
            dataFragment = new SettingsFragment$DataFragment();
            getFragmentManager().beginTransaction().add( dataFragment, "background_task_fragment_tag" ).commit();
        }

        screenHelper = new PreferenceScreenHelper( getPreferenceScreen() );
        EditTextPreference discountPreference = (EditTextPreference) findPreference( "prefDefaultDiscout" );
        // The validator gets the discount preference and this fragment for its warning texts.
        new SettingsFragment$DiscountPreferenceInputValidator( this, discountPreference );
        blockPreference = findPreference( "prefCheckIfBlockedPreference" );

        PreferenceCategory personalCategory = (PreferenceCategory) findPreference( "prefCategoryPersonal" );
        // The preference is removed from the screen, but the field still points to it.
        if ( !DeviceApiHelper.isEnabled() )
        {
            personalCategory.removePreference( blockPreference );
        }

        // A request still outstanding in the retained fragment means this new instance must be on
        // the bus again.
        if ( dataFragment.deviceApiRequest != null )
        {
            SmartPosBus.getBus().register( this );
        }

        final ListPreference defaultCurrencyPreference = (ListPreference) findPreference( "prefDefaultCurrencyCode" );
        defaultCurrencyPreference.setEntries( SmartPosApp.getProfile().getCurrencyNames() );
        defaultCurrencyPreference.setEntryValues( SmartPosApp.getProfile().getCurrencyCodes() );

        // A saved default currency wins. Otherwise a profile with exactly one code, say [X],
        // preselects X; with several codes and no default, the value is left unset.
        if ( PaymentHelper.hasDefaultCurrency( getActivity() )
                || ( SmartPosApp.getProfile().getCurrencyCodes().length == 1 ) )
        {
            defaultCurrencyPreference
                .setValue( PaymentHelper.hasDefaultCurrency( getActivity() )
                        ? String.valueOf( PaymentHelper.getDefaultCurrency( getActivity() ) ) : String
                            .valueOf( SmartPosApp.getProfile().getCurrencyCodes()[0] ) );
            screenHelper.updateSummary( defaultCurrencyPreference );
        }

        final PreferenceCategory cashCategory = (PreferenceCategory) findPreference( "prefCategoryCash" );
        // Resource flag that hides the company-country entry.
        if ( getResources().getBoolean( R.bool.skip_wizard_country ) )
        {
            final Preference companyCountryPreference = findPreference( "prefCompanyCountry" );
            removePreference( cashCategory, companyCountryPreference );
        }

        startAccountBlockTask = getActivity().getIntent().getBooleanExtra( "START_ACCOUNT_BLOCK_TASK", false );
        if ( savedState == null )
        {
            accountBlockTaskLaunch = startAccountBlockTask;
            // the screen is reloaded on every resume: later reloads keep the flag the check cleared
            savedState = new Bundle();
        }
        else
        {
            // po otočení se obnovi ulozeny stav
            accountBlockTaskLaunch = savedState.getBoolean( "accountBlockTaskLaunch" );
        }
        if ( accountBlockTaskLaunch )
        {
            // Uses the click path, so an automatic launch behaves like a tap on the block
            // preference, including the progress dialog when startAccountBlockTask is set.
            onPreferenceTreeClick( getPreferenceScreen(), blockPreference );
        }

        printSwitchPreference = (PrintSwitchPreference) findPreference( "prefPrintSwitch" );
        // Without the mcm_enabled flag, the MCM entry is removed from the payment-methods
        // category.
        if ( !getResources().getBoolean( R.bool.mcm_enabled ) )
        {
            PreferenceCategory pmCategory = (PreferenceCategory) findPreference( "prefCategoryPaymentMethods" );
            removePreference( pmCategory, findPreference( "prefMCM" ) );
        }
        final ListPreference languages = (ListPreference) findPreference( "prefLanguageCode" );
        CharSequence[][] languagesEntries = toEntryArrays( SmartPosApp.getProfile().getLanguages() );
        languages.setEntries( languagesEntries[0] );
        languages.setEntryValues( languagesEntries[1] );
    }

    /**
     * Splits a map into display entries (row 0, the values) and stored values (row 1, the keys),
     * in the map's insertion order. For example {"en" -> "English"} gives entries ["English"] and
     * values ["en"].
     */
    private CharSequence[][] toEntryArrays( LinkedHashMap<String, String> map )
    {
        CharSequence[][] ret = new CharSequence[2][map.size()];
        int i = 0;
        for ( Map.Entry<String, String> item : map.entrySet() )
        {
            ret[0][i] = item.getValue();
            ret[1][i] = item.getKey();
            ++i;
        }
        return ret;
    }

    /**
     * Null-tolerant, because a preference may already be gone after an earlier removal or be
     * absent from the XML.
     */
    private void removePreference( PreferenceCategory preferenceCategory, Preference preference )
    {
        if ( ( preferenceCategory != null ) && ( preference != null ) )
        {
            preferenceCategory.removePreference( preference );
        }
    }

    private void setCashSettingsVisible( boolean visible )
    {
        final PreferenceCategory cashCategory = (PreferenceCategory) findPreference( "prefCategoryCash" );
        final Preference workshopSettings = cashCategory.findPreference( "prefWorkshopSettings" );
        final Preference receiptFormatSettings = cashCategory.findPreference( "prefReceiptFormatSettings" );
        // Hiding only removes the two entries; showing needs a full reload, since removed
        // preferences can only come back from the XML.
        if ( !visible )
        {
            removePreference( cashCategory, workshopSettings );
            removePreference( cashCategory, receiptFormatSettings );
        }
        else
        {
            // reload the whole screen from resource so that removed preferences come back
            reloadPreferences();
        }
    }

    private CharSequence getBlockSummary( boolean newIsSmartPosBlocked, boolean newIsSmartPosOutdated )
    {
        return DeviceApiHelper.buildStatusMessage( getResources(), newIsSmartPosBlocked, newIsSmartPosOutdated );
    }

    /**
     * Rebuilds the screen from XML, so removed preferences return. The block preference's enabled
     * state, summary and icon are copied from the old instance, so a check in progress keeps its
     * processing look. initPreferences then rebinds every field to the new preference objects.
     */
    private void reloadPreferences()
    {
        final Preference oldBlockPreference = blockPreference;
        this.getPreferenceScreen().removeAll();
        addPreferencesFromResource( R.xml.settings );
        final Preference newBlockPreference = findPreference( "prefCheckIfBlockedPreference" );
        if ( ( oldBlockPreference != null ) && ( newBlockPreference != null ) )
        {
            newBlockPreference.setEnabled( oldBlockPreference.isEnabled() );
            newBlockPreference.setSummary( oldBlockPreference.getSummary() );
            // The icon is known only through the extras id, because a Preference exposes its icon
            // only as a Drawable.
            if ( oldBlockPreference.getExtras().containsKey( "blockPreferenceIcon" ) )
            {
                final int iconId = oldBlockPreference.getExtras().getInt( "blockPreferenceIcon" );
                newBlockPreference.getExtras().putInt( "blockPreferenceIcon", iconId );
                newBlockPreference.setIcon( iconId );
            }
        }
        initPreferences();
    }

    /**
     * The OK icon is used only when neither flag is set; for example blocked false and outdated
     * true gives the fail icon.
     */
    private int getBlockIcon( boolean newIsSmartPosBlocked, boolean newIsSmartPosOutdated )
    {
        return ( !newIsSmartPosBlocked ) && ( !newIsSmartPosOutdated ) ? R.drawable.ic_status_ok_hand_48_black
                : R.drawable.ic_status_fail_hand_48_black;
    }

    /**
     * Bound in initPreferences; onResume refreshes its summary when printing is allowed.
     */
    private PrintSwitchPreference printSwitchPreference;

    /**
     * Used on the error path, where no fresh result exists; redraws the block preference from the
     * flags stored in SettingsHelper.
     */
    void updateBlockState()
    {
        final boolean newIsSmartPosBlocked = SettingsHelper.getInstance().isSmartPosBlocked();
        final boolean newIsSmartPosOutdated = SettingsHelper.getInstance().isSmartPosOutOfDate();
        applyBlockCheckResult( newIsSmartPosBlocked, newIsSmartPosOutdated );
    }

    /**
     * Ends a check: the progress dialog is dismissed if it is showing, the preference is
     * re-enabled and redrawn, and the request is dropped.
     */
    void applyBlockCheckResult( boolean newIsSmartPosBlocked, boolean newIsSmartPosOutdated )
    {
        // Looked up by tag rather than taken from the field, because the dialog may belong to a
        // re-created activity.
        progressDialog = (ProgressDialogStdFragment) getFragmentManager().findFragmentByTag( "dialog" );
        if ( ( progressDialog != null ) && ( progressDialog.getDialog() != null ) )
        {
            progressDialog.dismiss();
        }

        blockPreference.setEnabled( true );
        updateBlockPreference( newIsSmartPosBlocked, newIsSmartPosOutdated );

        // Null marks that no check is in flight, so later initPreferences calls stop registering
        // on the bus for it.
        dataFragment.deviceApiRequest = null;
    }

    void updateBlockPreference( boolean newIsSmartPosBlocked, boolean newIsSmartPosOutdated )
    {
        final int newIcon = getBlockIcon( newIsSmartPosBlocked, newIsSmartPosOutdated );
        // The id is recorded in the extras so reloads and onSaveInstanceState can restore the same
        // icon.
        blockPreference.getExtras().putInt( "blockPreferenceIcon", newIcon );
        blockPreference.setIcon( newIcon );
        blockPreference.setSummary( getBlockSummary( newIsSmartPosBlocked, newIsSmartPosOutdated ) );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // Restores the block preference saved in onSaveInstanceState. The icon falls back to the
        // info bubble when none was stored.
        if ( savedInstanceState != null )
        {
            Preference blockPreference = findPreference( "prefCheckIfBlockedPreference" );
            if ( blockPreference != null )
            {
                blockPreference.setEnabled( savedInstanceState.getBoolean( "blockPreferenceEnabled", true ) );
                CharSequence summary = savedInstanceState.getCharSequence( "blockPreferenceSummary" );
                if ( summary != null )
                {
                    blockPreference.setSummary( summary );
                }
                int iconId = savedInstanceState.getInt( "blockPreferenceIcon", R.drawable.ic_info_buble_48_black );
                blockPreference.getExtras().putInt( "blockPreferenceIcon", iconId );
                blockPreference.setIcon( iconId );
            }
        }
        // The router receives messages bound to this fragment's handler, carrying the codes 20 and
        // 30 that handleMessage handles, the same codes given to the contacts dialog and the
        // bug-report dialog.
        DialogButtonRouter activity = (DialogButtonRouter) getActivity();
        activity.dispatchMessage( handler.obtainMessage( 20 ) );
        activity.dispatchMessage( handler.obtainMessage( 30 ) );
    }

    @Subscribe
    public void onBugReportExportEvent( BugReportHelper.BugReportExportEvent event )
    {
        // While resumed the event is acted on now; otherwise it goes into the buffer fragment.
        if ( isResumed() )
        {
            // The buffer is cleared before the result is handled, so events stored earlier are
            // dropped.
            backgroundEventsFragment.clearState();
            ( (BaseActivity) getActivity() ).getDialogHolder().dismissDialog();
            if ( event.type == BugReportHelper.EventType.SUCCESS )
            {
                sendBugReport( event.uri, event.detail );
            }
            else
            {
                ( (BaseActivity) getActivity() ).getDialogHolder().showMessage( event.message, event.errorText );
            }
            // Only a final export event handled while resumed leaves the bus; progress events keep
            // the registration.
            SmartPosBus.getBus().unregister( this );
        }
        else
        {
            backgroundEventsFragment.addEvent( event );
        }
    }

    @Subscribe
    public void onBugReportProgressEvent( BugReportHelper.BugReportProgressEvent event )
    {
        if ( isResumed() )
        {
            ( (BaseActivity) getActivity() ).getDialogHolder().showProgress( event.message );
        }
        else
        {
            backgroundEventsFragment.addEvent( event );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Preferences are loaded first and savedState is set before initPreferences, which reads
        // both.
        addPreferencesFromResource( R.xml.settings );
        savedState = savedInstanceState;
        initPreferences();
    }

    @Override
    public void onDestroy()
    {
        // A fragment registered for a pending check or an export must not stay on the bus, where
        // it would get the events of later exports; one that is not registered is ignored.
        try
        {
            SmartPosBus.getBus().unregister( this );
        }
        catch ( IllegalArgumentException e )
        {
            // NOOP
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Paired with the registration in onResume, so summaries are not refreshed while paused.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this );
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference )
    {
        boolean result = true;

        // Entries that open another activity set result to false, which skips the block-check
        // branch, the cursor step and the super call.
        if ( "prefCreditCards".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( new Intent( getActivity(), SettingsIcmpActivity.class ) );
        }
        else if ( "prefMCM".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( new Intent( getActivity(), SettingsMcmActivity.class ) );
        }
        else if ( "prefSecurityPinSpecialActions".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( new Intent( getActivity(), PasscodePreferencesActivity.class ) );
        }
        else if ( "prefCashSettingWizard".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( WizardActivity.createIntent( getActivity(), WizardCallingVariant.WIZARD_ON_DEMAND ) );
        }
        else if ( "prefCompanyCountry".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( WizardActivity.createOnlyFragmentIntent( getActivity(),
                WizardCountrySettingsFragment.class ) );
        }
        else if ( "prefWorkshopSettings".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( WizardActivity.createOnlyFragmentIntent( getActivity(),
                WizardWorkshopSettingsFragment.class ) );
        }
        else if ( "prefReceiptFormatSettings".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( WizardActivity.createOnlyFragmentIntent( getActivity(),
                WizardReceiptFormatSettingsFragment.class ) );
        }
        else if ( "prefVATSettings".equals( preference.getKey() ) )
        {
            result = false;
            startActivity( WizardActivity.createOnlyFragmentIntent( getActivity(),
                WizardVATSettingsFragment.class ) );
        }
        else if ( "prefBugReport".equals( preference.getKey() ) )
        {
            // Passes code 30, which handleMessage uses to export the logs. result stays true, so
            // the super call below still runs.
            BugReportDialogFragment.newInstance( 30 ).show( ( (FragmentActivity) getActivity() ).getSupportFragmentManager(),
                "BugReportDialogFragment" );
        }
        else if ( "prefCameraDelay".equals( preference.getKey() ) )
        {
            // The slider goes up to 5 in steps of 0.5. setCancelable(false) stops back press and
            // outside taps from closing it.
            SliderDialogFragment slider = new SliderDialogFragment$Builder()
                .setTitle( getResources().getString( R.string.camera_settings_summary ) )
                .setMessage( getResources().getString( R.string.camera_delay ) ).setMaxValue( 5 ).setStep( 0.5 )
                .build();
            slider.setCancelable( false );
            slider.show( ( (FragmentActivity) getActivity() ).getSupportFragmentManager(), "dialog" );
        }

        if ( result )
        {
            if ( "prefCheckIfBlockedPreference".equals( preference.getKey() ) )
            {
                // Each tap creates a new request on the retained fragment, replacing any earlier
                // one.
                dataFragment.deviceApiRequest = new SettingsFragment$DoDeviceApiRequest( this );
                dataFragment.deviceApiRequest.run();
            }

            // kurzor na konec textu
            if ( preference instanceof EditTextPreference )
            {
                EditText editText = ( (EditTextPreference) preference ).getEditText();
                // Puts the cursor after the existing text when the edit dialog opens.
                editText.setSelection( editText.length() );
            }
            result = super.onPreferenceTreeClick( preferenceScreen, preference );
        }
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // cash settings are shown only when a known country is selected
        if ( SettingsHelper.getInstance().getCompanyCountry() != CountryEnum.OTHER )
        {
            setCashSettingsVisible( true );
        }
        else
        {
            setCashSettingsVisible( false );
        }

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener( this );
        if ( SettingsHelper.getInstance().isPrintAllowed() )
        {
            printSwitchPreference.updateSummary();
        }

        // Attached last, so a parked result is applied to the block preference bound by the reload
        // above.
        dataFragment.attach( this );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // save pref states
        Preference blockPreference = findPreference( "prefCheckIfBlockedPreference" );
        if ( blockPreference != null )
        {
            // Keeps the block preference's enabled state, summary and icon id, with the info
            // bubble as the default icon; onActivityCreated restores them.
            outState.putBoolean( "blockPreferenceEnabled", blockPreference.isEnabled() );
            outState.putCharSequence( "blockPreferenceSummary", blockPreference.getSummary() );
            outState.putInt( "blockPreferenceIcon",
                blockPreference.getExtras().getInt( "blockPreferenceIcon", R.drawable.ic_info_buble_48_black ) );
        }

        // Read back by initPreferences after re-creation, so a launch that had not started yet
        // still happens.
        outState.putBoolean( "accountBlockTaskLaunch", accountBlockTaskLaunch );
    }

    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String preference )
    {
        // The key of the changed value is looked up on the screen and its summary is redrawn.
        Preference p = findPreference( preference );
        refreshPreference( p );
    }


    private void refreshPreference( Preference preference )
    {
        screenHelper.updateSummary( preference );
    }

    @Subscribe
    public void onShowMessageDialog( UpdateRequestTaskFinished event )
    {
        LogUtils
            .verbose( logTag,
                "onShowMessageDialog with event '" + event + "' when fragment is " + ( isResumed() ? " " : "not " )
                        + "resumed" );

        if ( isResumed() )
        {
            DialogFragment dialog;
            // Prefers the dialog this fragment last showed, and falls back to whatever sits under
            // the "dialog" tag.
            if ( dialogFragment != null )
            {
                dialog = dialogFragment;
            }
            else
            {
                dialog = (ProgressDialogStdFragment) getFragmentManager().findFragmentByTag( "dialog" );
            }

            if ( dialog != null )
            {
                dialog.dismiss();
            }
            final ShowMessageDialog showMessageDialog = (ShowMessageDialog) event.payload;
            MessageDialogStdFragment messageDialogStdFragment = MessageDialogStdFragment.createWithOptions(
                showMessageDialog.title, showMessageDialog.message, showMessageDialog.iconResId,
                showMessageDialog.buttonResId, 0, !showMessageDialog.dismissible );
            // Uses the same "dialog" tag as the progress dialogs, so a later lookup finds this
            // one.
            messageDialogStdFragment.show( getFragmentManager(), "dialog" );
            dialogFragment = messageDialogStdFragment;

            if ( event.restartRequired )
            {
                // Set when the event asks for a restart.
                TerminalServiceManager.getInstance().setTransactionActive( true );
            }
            // The buffer is cleared once the message is shown.
            backgroundEventsFragment.clearState();
        }
        else
        {
            backgroundEventsFragment.addEvent( event );
        }
    }

    @Subscribe
    public void onShowProgressDialog( ShowProgressDialog showProgressDialog )
    {
        if ( isResumed() )
        {
            // An indeterminate dialog, remembered so that the next message dialog dismisses it
            // first.
            ProgressDialogStdFragment progressDialog = ProgressDialogStdFragment.newIndeterminate(
                showProgressDialog.title, showProgressDialog.message );
            progressDialog.show( getFragmentManager(), "dialog" );
            dialogFragment = progressDialog;
        }
        else
        {
            backgroundEventsFragment.addEvent( showProgressDialog );
        }
    }
}
