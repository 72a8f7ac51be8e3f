/*
 * Lets the user choose whether the point of sale uses AeviCloud and, if so, log in and run a first
 * synchronisation before the wizard moves to step 1. The radio buttons toggle the account section,
 * and the login dialog reports back through MessageHandler messages, which move the private State
 * field to LOGIN_SUCCEED. Continue, once logged in, shows a warning dialog. A
 * START_SYNCHRONISATION message runs startSynchronisation, which posts a request on the Otto bus
 * and waits for a success or failure event. Success sets SYNCHRONISATION_DONE, records the flag in
 * SettingsHelper and shows step 1. Every handled message recomputes the continue button and login
 * messages, while a check change recomputes only the button.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.pos.cloud.model.CloudLogin;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudGetRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequestFailed;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequestSuccess;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetAllTimeStampsRequest;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.AeviCloudLoginDialog;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.view.AeviCloudLoginForm$LoginData;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Fragment which is responsible for configuration data synchronizatin with Cloud
 *
 */
public class WizardAeviCloudSettingsFragment extends AbsWizardFragment implements CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = LogUtils.getTag(WizardAeviCloudSettingsFragment.class);

    // Saved instance state keys
    private static final String LAST_USERNAME_KEY = "last_username_key";
    /**
     * Username and password survive recreation through the saved-state bundle under these keys.
     * CLOUD_LOGIN_KEY holds the parcelable login whose token startSynchronisation needs.
     */
    private static final String LAST_PASSWORD_KEY = "last_password_key";
	public static final String CLOUD_LOGIN_KEY ="cloud_login_key";

    /**
     * Bound by the view injector in createView, and set back to null by the injector's reset.
     */
    RadioButton useAeviCloud;

    RadioButton noAeviCloud;

    LinearLayout accountSettings;

    Button continueBtn;

    Button cancelBtn;
    
    Button backBtn;

    TextView loginSuccessMessage;

    TextView loginErrorMessage;

    View cloudSettingsLayout;

    View forcedCloudMessage;
    
    /**
     * Set only by a LOGIN_OK message with a new username, or restored from saved state.
     * startSynchronisation refuses to run while it is null.
     */
    CloudLogin cloudLogin ;

    /**
     * Returns 0 and stores nothing in wizardData; this step records its outcome through
     * SettingsHelper instead.
     */
    @Override
    public int process(WizardData wizardData) {
        return 0;
    }

    /**
     * Read from the fragment arguments in onWizardInit. When true, createView hides the yes/no
     * choice and shows the forced-cloud message instead.
     */
    private boolean forceIntegration;

    /**
     * Ordinals are written to the saved-state bundle, so reordering these constants changes which
     * state a restored fragment resumes in.
     */
    private enum State {
        DEFAULT, NO_CLOUD, NEW_ACCOUNT, LOGIN_SUCCEED, SYNCHRONISATION_DONE
    }

    private String lastUsername = "";
    private String lastPassword = "";
    private State state = State.DEFAULT;
    /**
     * Snapshot of state taken when the login dialog opens, put back by LOGIN_OK_CANCEL. DEFAULT
     * means there is nothing to put back.
     */
    private State pendingState = State.DEFAULT;
    private DialogHolder dialogHolder;

    private IWizardActivity wizardActivity;

    /**
     * Created in onWizardInit. Messages obtained from it carry it as their target, so they are
     * handled in MessageHandler.handleMessage.
     */
    private MessageHandler handler;

    /**
     * Opting out always allows continuing, while opting in needs a login or a finished
     * synchronisation. For example, with useAeviCloud checked and state NEW_ACCOUNT the button is
     * disabled. It is also disabled while neither radio button is checked.
     */
    final void updateContinueButton() {
        if (noAeviCloud.isChecked()) {
            continueBtn.setEnabled(true);
        } else {
            boolean toggle = useAeviCloud.isChecked() && (state == State.LOGIN_SUCCEED ||
                    state == State.SYNCHRONISATION_DONE);
            continueBtn.setEnabled(toggle);
        }
    }

    /**
     * Shows no login message when opting out, and the success text after a login or
     * synchronisation. Otherwise it shows the error text, which also appears while no radio button
     * is checked.
     */
    final void updateMessages() {
        if (noAeviCloud.isChecked()) {
            loginErrorMessage.setVisibility(View.GONE);
            loginSuccessMessage.setVisibility(View.GONE);
        } else     if (state == State.LOGIN_SUCCEED || state == State.SYNCHRONISATION_DONE) {
            loginErrorMessage.setVisibility(View.GONE);
            loginSuccessMessage.setVisibility(View.VISIBLE);
            // The tag holds the original text stored in createView, used as a format pattern
            // filled with lastUsername. This must therefore not run before createView has set the
            // tag.
            String successMessage = loginSuccessMessage.getTag().toString();
            loginSuccessMessage.setText(String.format(successMessage, lastUsername));
        } else {
            loginErrorMessage.setVisibility(View.VISIBLE);
            loginSuccessMessage.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createView(WizardCallingVariant variant, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_aevi_cloud_settings, container, false);

        // Binds all view fields and click listeners, throwing IllegalStateException if the layout
        // lacks any required id.
        Views.inject(this, root);

        // keep the original text as a format template for the success message
        loginSuccessMessage.setTag(loginSuccessMessage.getText());
        // Both radio buttons share onCheckedChanged, which shows or hides the account section and
        // refreshes the continue button.
        useAeviCloud.setOnCheckedChangeListener(this);
        noAeviCloud.setOnCheckedChangeListener(this);

        if (savedInstanceState != null) {
            lastUsername = savedInstanceState.getString(LAST_USERNAME_KEY);
            lastPassword = savedInstanceState.getString(LAST_PASSWORD_KEY);
            // This is the inverse of onSaveInstanceState: the stored ordinal indexes
            // State.values().
            state = State.values()[savedInstanceState.getInt("state_key")];
			cloudLogin = savedInstanceState.getParcelable(CLOUD_LOGIN_KEY);
        }

        // Only visibility changes here. The radio buttons keep their checked state, so the
        // continue button still follows them.
        if (forceIntegration) {
            cloudSettingsLayout.setVisibility(View.GONE);
            forcedCloudMessage.setVisibility(View.VISIBLE);
        }

        updateContinueButton();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the host to be WizardActivity, not just IWizardActivity; any other host
                // throws ClassCastException.
                WizardActivity a = (WizardActivity)getActivity();
                a.cancelWizard();
            }
        });

        updateMessages();

        return root;
    }

    @Override
    protected void onWizardInit() {
        // Prepares the dialog holder, the message handler and forceIntegration, which createView,
        // the click handlers and onActivityCreated all use.
        dialogHolder = getDialogHolder();
        handler = new MessageHandler(this);
        // getArguments must be non-null here, and a missing key reads as false.
        forceIntegration = getArguments().getBoolean("force_integration");
    }

    @Override
    public void apply(WizardData wizardData, ShopItemProvider shopItemProvider) {
    }

    @Override
    public int getTitleRes() {
        return R.string.aevi_cloud_settings;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IWizardActivity, or this cast throws
        // ClassCastException. The reference is used to dispatch messages and to switch steps.
        wizardActivity = (IWizardActivity)activity;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the activity one message for each handler code. Each is built by
        // handler.obtainMessage and is therefore targeted at MessageHandler.
        wizardActivity.dispatchMessage(handler.obtainMessage(MessageHandler.LOGIN_OK_CANCEL));
        wizardActivity.dispatchMessage(handler.obtainMessage(MessageHandler.LOGIN_OK));
        wizardActivity.dispatchMessage(handler.obtainMessage(MessageHandler.SYNCHRONISATION_DONE));
        wizardActivity.dispatchMessage(handler.obtainMessage(MessageHandler.START_SYNCHRONISATION));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString(LAST_USERNAME_KEY, lastUsername);
        savedInstanceState.putString(LAST_PASSWORD_KEY, lastPassword);
        savedInstanceState.putInt("state_key", state.ordinal());
		savedInstanceState.putParcelable(CLOUD_LOGIN_KEY, cloudLogin);
    }

    /**
     * Helper method to show synchronisation warining.
     * If user aggreds then {@link #startSynchronisation() } is called;
     */
    private void showSyncWarning() {
        // The values 300 and 10 equal MessageHandler.START_SYNCHRONISATION and LOGIN_OK_CANCEL.
        MessageDialogFragment dialog
        = MessageDialogFragment.newInstanceWithTexts("Prvotní synchronizace", "Před tím, než budete pokračovat, je třeba provést synchronizaci " +
                        "dat s AeviCloud. Lokální data budou přepsána.",
                R.drawable.ic_action_warning, 300, 10, R.string.ok, android.R.string.cancel);

        dialogHolder.showDialog(dialog);
    }

    /**
     * Precondition: a login must already have supplied cloudLogin, otherwise this throws
     * IllegalStateException. The progress dialog shown here is dismissed by whichever result
     * handler fires.
     */
    final void startSynchronisation() {
		if (cloudLogin == null){
			throw new IllegalStateException("No cloudLogin when doing synchronization");
		}
        dialogHolder.showProgress(getString(R.string.please_wait));
        AeviCloudGetRequest cloudRequest = new AeviCloudGetRequest(
                new GetAllTimeStampsRequest(cloudLogin.getSecurityToken(), 10, 1));
        // Registration must come before the post, so that a result event, even one delivered
        // during post, finds this subscriber. Each result handler unregisters again.
        SmartPosBus.getBus().register(this);
        SmartPosBus.getBus().post(cloudRequest);
    }

    @Subscribe
    public void onAeviCloudResult(AeviCloudRequestFailed response) {
        // unregister us from Otto bus
        SmartPosBus.getBus().unregister(this);

        // State stays unchanged, so with LOGIN_SUCCEED the continue button shows the warning again
        // and the user can retry.
        dialogHolder.dismissDialog();
        dialogHolder.showMessage("Chyba", "Synchroniizace s AeviCloud se nezdařila");
    }

    @Subscribe
    public void onAeviCloudResult(AeviCloudRequestSuccess response) {
        // unregister us from Otto bus
        SmartPosBus.getBus().unregister(this);
        // From here on, continue skips the warning and onClick sets the synchronized flag from the
        // radio buttons.
        state = State.SYNCHRONISATION_DONE;
        dialogHolder.dismissDialog();
        SettingsHelper.getInstance().setCloudSynchronized(true);
        wizardActivity.showStep(1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The account section is visible only while useAeviCloud is checked, whichever button
        // fired.
        int visibility = View.GONE;
        if (useAeviCloud.isChecked()) {
            visibility = View.VISIBLE;
        }
        accountSettings.setVisibility(visibility);

        updateContinueButton();
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continueBtn:
                // Only a fresh login leads to the synchronisation warning. Any other state stores
                // true unless the user opts out. For example, SYNCHRONISATION_DONE with
                // useAeviCloud checked stores true, while noAeviCloud checked stores false.
                if (state == State.LOGIN_SUCCEED) {
                    showSyncWarning();
                } else {
                    SettingsHelper.getInstance().setCloudSynchronized(!noAeviCloud.isChecked());
                    wizardActivity.showStep(1);
                }
                break;

            case R.id.accoutOld:
                // Saves the current state so that LOGIN_OK_CANCEL can restore it. The dialog is
                // given SYNCHRONISATION_DONE and LOGIN_OK as its message codes.
                pendingState = state;
                AeviCloudLoginDialog d = AeviCloudLoginDialog.newInstance(lastUsername, lastPassword,
                        MessageHandler.SYNCHRONISATION_DONE, MessageHandler.LOGIN_OK);
                dialogHolder.showDialog(d);
                break;

            case R.id.accoutNew:
                // NEW_ACCOUNT keeps continue disabled unless the user opts out, and the dialog
                // only shows a message.
                state = State.NEW_ACCOUNT;
                MessageDialogFragment dialog = MessageDialogFragment.newInstance("Zatím nic", "Nevíme, jestli " +
                                "bude dialog v aplikaci nebo na webu",
                        0);
                dialogHolder.showDialog(dialog);
                break;
			// Requires the host to be WizardActivity.
			case R.id.backBtn:
				((WizardActivity)wizardActivity).onBackPressed();
				break;
        }
    }

    /**
     * Turns message codes from dialogs and the activity into state changes on the fragment it was
     * created for.
     */
    private static class MessageHandler extends Handler {

        // status of information dialog.
        // Bottom button calls this
        public static final int LOGIN_OK_CANCEL = 10;

        // status of information dialog. Positive button call this
        public static final int LOGIN_OK = 100;
        /**
         * SYNCHRONISATION_DONE has no case in handleMessage, so a message with this code only
         * refreshes the button and messages.
         */
        public static final int SYNCHRONISATION_DONE = 110;
        public static final int START_SYNCHRONISATION = 300;

        private final WizardAeviCloudSettingsFragment fragment;

        private MessageHandler(WizardAeviCloudSettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_OK_CANCEL:
                    // Undoes a cancelled login by restoring the state saved when the login dialog
                    // opened; if that state was DEFAULT nothing changes.
                    if (fragment.pendingState != State.DEFAULT) {
                        fragment.state = fragment.pendingState;
                        fragment.pendingState = State.DEFAULT;
                    }
                    break;

                case LOGIN_OK:
                    AeviCloudLoginForm$LoginData data
                            = (AeviCloudLoginForm$LoginData)((Object[])msg.obj)[0];
                    if (data != null) {
                        String newLogin = data.getUserName();
                        
                        // if successful and there is a new username
                        if (!fragment.lastUsername.equals(newLogin)) {
                            // Logging in again with the same username changes nothing, so state,
                            // password and cloudLogin keep their earlier values.
                            fragment.lastUsername = newLogin;
                            fragment.lastPassword = data.getPassword();
							fragment.cloudLogin = data.getCloudLogin();
                            fragment.state = State.LOGIN_SUCCEED;
                        }
                    }
                    break;

                case START_SYNCHRONISATION:
                    // Throws if no login has supplied cloudLogin yet.
                    fragment.startSynchronisation();

                    // start showing synchronisation progress dialog
                    break;
            }

            // Runs after every message, whatever its code.
            fragment.updateContinueButton();
            fragment.updateMessages();
        }
    }
}
