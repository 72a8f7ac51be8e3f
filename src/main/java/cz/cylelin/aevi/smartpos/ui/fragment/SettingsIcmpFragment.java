/*
 * Builds the terminal preferences from settings_icmp and wires them to activation state kept
 * outside the fragment. onCreate finds or adds the terminal_settings_data fragment, creates the
 * model and controller there when missing, fills the device list and registers for device changes
 * and bus events. onActivityCreated gives the activity's router one handler message per dialog
 * code. Activation progress arrives as bus events from ActivationCallback, and each handler either
 * updates the dialogs and the list or, while paused, stores the event for onResume. onDestroy
 * undoes both registrations.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.controller.ActivationController;
import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.helpers.PreferenceScreenHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogStdFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.UnsuccessfulActivationDialogFragment;
import cz.cylelin.aevi.smartpos.ui.helper.BugReportHelper;
import cz.cylelin.aevi.smartpos.ui.helper.HostInputTextWatcher;
import cz.cylelin.aevi.smartpos.ui.helper.HostPortTextWatcher;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.model.BluetoothDevice;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.List;

/**
 * Payment terminal settings: pick a bonded terminal, which is then activated by the
 * {@link ActivationController} kept in the retained data fragment, reactivate it, send a report,
 * and the payment host settings. The activation reports through bus events, which are queued in the
 * data fragment while this screen is not resumed. Dialog results come back as handler messages 1-7.
 */
public class SettingsIcmpFragment extends BasePreferenceFragment implements GoToDashboardListener {

    public static final String TAG = LogUtils.getTag(SettingsIcmpFragment.class);

    /**
     * Holds the activation model, the controller and the queued events under the tag
     * terminal_settings_data, so an activation in progress continues when this fragment is
     * recreated.
     */
    SettingsIcmpFragment$TerminalSettingsDataFragment dataFragment;

    /**
     * Listens to clicks and value changes on the device list.
     */
    SettingsIcmpFragment$ActivateDeviceHelper deviceHelper;

    /**
     * Master switch; setActivationEnabled derives the state of the other terminal preferences from
     * its checked value.
     */
    CheckBoxPreference activateCheckBox;

    ListPreference devicePreference;

    /**
     * The reactivate, send report and host category preferences, in that order;
     * setActivationEnabled enables them only when activation is on and a device value is stored.
     */
    Preference firstActionPreference;

    Preference secondActionPreference;

    Preference thirdActionPreference;

    PreferenceScreenHelper preferenceScreenHelper;

    DialogHolder dialogHolder;

    BugReportHelper bugReportHelper;

    /**
     * Target of the messages registered with the activity in onActivityCreated; dialog answers
     * come back to it.
     */
    private final Handler handler = new SettingsIcmpFragment$H(this);

    /**
     * Optional; goToDashboard does nothing until setListener has provided one.
     */
    private GoToDashboardListener listener;

    /**
     * Reports the activation as bus events, so a recreated screen still gets them. It holds no
     * reference to the screen.
     */
    private static class ActivationCallback implements ActivationController$Callback {

        /**
         * Shared with the controller; showProgress reads its current dialog each time, so a dialog
         * registered on the model shows up in the next posted event.
         */
        private final ActivationModel model;

        ActivationCallback(ActivationModel model) {
            this.model = model;
        }

        @Override
        public void showProgress() {
            SmartPosBus.getBus().post(new SettingsIcmpFragment$ShowOrUpdateDialog(model.getDialog()));
        }

        @Override
        public void hideProgress() {
            SmartPosBus.getBus().post(new SettingsIcmpFragment$HideDialog());
        }

        @Override
        public void showMessage(boolean error, int messageResId) {
            SmartPosBus.getBus().post(new SettingsIcmpFragment$ActivationCanceled(this, error, messageResId));
        }

        @Override
        public void onDeviceResult(boolean success, String deviceDescription, int... messageResId) {
            SmartPosBus.getBus().post(new SettingsIcmpFragment$ActivationFailed(this, success, deviceDescription, messageResId));
        }

        @Override
        public void onActivationStarted() {
            // The transaction flag is set before the first progress event; the fragment's failure
            // and cancel handlers set it back to false.
            TerminalServiceManager.getInstance().setTransactionActive(true);
            showProgress();
        }

        /**
         * A terminal that also reached its host keeps the progress dialog with the result for a
         * while; without the host connection the warning waits for the user.
         */
        @Override
        public void onActivationResult(String deviceDescription, boolean hostConnectionOk, ExternalDevicesEnum type, int... messages) {
            SmartPosBus.getBus().post(new SettingsIcmpFragment$ActivationSuccess(this, hostConnectionOk, deviceDescription, type, messages));
        }
    }

    /**
     * The device list follows the switch alone, while the three actions also need a stored device;
     * for example, enabled true with a null value leaves all three disabled.
     */
    static void setActivationEnabled(SettingsIcmpFragment fragment, boolean enabled) {
        fragment.devicePreference.setEnabled(enabled);
        boolean deviceKnown = fragment.devicePreference.getValue() != null;
        fragment.firstActionPreference.setEnabled(enabled && deviceKnown);
        fragment.secondActionPreference.setEnabled(enabled && deviceKnown);
        fragment.thirdActionPreference.setEnabled(enabled && deviceKnown);
    }

    private FragmentManager getSupportFragmentManager() {
        return ((FragmentActivity) getActivity()).getSupportFragmentManager();
    }

    /**
     * Joins the texts with a blank line, formatting each string resource with deviceName as its
     * argument; ids a and b give text(a), "\n\n", text(b), and an empty array gives an empty
     * string.
     */
    private String getMessages(int[] messageIds, String deviceName) {
        StringBuilder text = new StringBuilder();
        for (int messageId : messageIds) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(getString(messageId, deviceName));
        }
        return text.toString();
    }

    private void updateDeviceEntries() {
        // Entries show the names and entry values hold the addresses, so both must come from the
        // model in the same order and length; the list stores the chosen address.
        List<BluetoothDevice> devices = dataFragment.activationModel.getDevices();
        CharSequence[] names = new CharSequence[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName();
        }
        devicePreference.setEntries(names);
        devicePreference.setEntryValues(dataFragment.activationModel.getDeviceAddresses());
    }

    private ProgressDialogStdFragment findProgressDialog() {
        // Looks in the fragment's own FragmentManager; only a ProgressDialogStdFragment under the
        // tag dialog counts, and any other dialog under that tag is ignored.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof ProgressDialogStdFragment ? (ProgressDialogStdFragment) dialog : null;
    }

    private void hideProgressDialog() {
        ProgressDialogStdFragment dialog = findProgressDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showDialog(DialogFragment dialog) {
        // An open progress dialog is dismissed before the new dialog takes the tag dialog, so the
        // two never stack.
        hideProgressDialog();
        dialog.show(getFragmentManager(), "dialog");
    }

    private void showMessageDialog(MessageDialogFragment dialog) {
        hideProgressDialog();
        // Message dialogs go through the DialogHolder on the support manager, not under the tag
        // dialog.
        dialogHolder.showDialog(dialog);
    }

    /**
     * Called when the terminal list opens: the list gets the terminals bonded now.
     */
    void startDeviceActivation() {
        updateDeviceEntries();
    }

    /**
     * No terminal is bonded: the user is asked to pair one; OK reads the bonded devices again.
     */
    void showDeviceSelection() {
        // Action code 3 comes back through the activity's router as handler message 3.
        showMessageDialog(MessageDialogFragment.newInstanceWithAction(getString(R.string.title_terminal_activation),
                getString(R.string.external_device_pair_terminal), R.drawable.ic_action_warning, 3));
    }

    /**
     * Activates the terminal with the given address; the previous one is kept if that fails.
     */
    void selectDevice(String address) {
        LogUtils.debug(TAG, "Activating terminal " + address);
        // The progress dialog is registered on the shared model before activate, so the dialog the
        // callback posts from the model already describes this activation.
        dataFragment.activationModel.registerProgressDialog(5, R.string.external_device_activation_started);
        // The terminal type is derived from the address itself through
        // ExternalDevicesEnum.fromAddressOrName.
        dataFragment.activationController.activate(ExternalDevicesEnum.fromAddressOrName(address), address);
    }

    void refreshActivation() {
        // The order matters: the model re-reads the bonded devices, the entries are rebuilt from
        // it, and only then does deviceHelper select the current device among the new entries.
        dataFragment.activationController.updateDeviceList();
        updateDeviceEntries();
        deviceHelper.selectCurrentDevice();
    }

    void showReportDialog() {
        // The two action codes 1 and 2 return as handler messages through the activity's router,
        // with yes and no as the button texts.
        showMessageDialog(MessageDialogFragment.newInstanceWithTexts(getString(R.string.external_device_send_log),
                getString(R.string.external_device_send_log_question), R.drawable.ic_question_mark_48_black, 1, 2,
                R.string.yes, R.string.no));
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_settings_icmp;
    }

    @Override
    public void goToDashboard() {
        if (listener != null) {
            listener.goToDashboard();
        }
    }

    @Override
    public void setListener(GoToDashboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated before any findPreference below.
        addPreferencesFromResource(R.xml.settings_icmp);
        preferenceScreenHelper = new PreferenceScreenHelper(getPreferenceScreen());
        dialogHolder = new DialogHolder(getSupportFragmentManager());

        // An existing data fragment is looked up first, so a recreated screen reattaches to the
        // activation already running.
        dataFragment = (SettingsIcmpFragment$TerminalSettingsDataFragment) getSupportFragmentManager()
                .findFragmentByTag("terminal_settings_data");
        if (dataFragment == null) {
            dataFragment = new SettingsIcmpFragment$TerminalSettingsDataFragment();
            // The reference is used at once even though commit runs later, so the fields set below
            // belong to the fragment being added.
            getSupportFragmentManager().beginTransaction().add(dataFragment, "terminal_settings_data").commit();
        }
        // Model and controller are built only when the data fragment has none, so an existing
        // activation keeps its state; a new model starts from the activated device address in
        // settings.
        if (dataFragment.activationController == null) {
            dataFragment.activationModel = new ActivationModel(SettingsHelper.getInstance().getIcmpActivatedDeviceAddress());
            // The controller gets the application context, so it does not keep the activity alive.
            dataFragment.activationController = new ActivationController(getActivity().getApplicationContext(),
                    dataFragment.activationModel, new ActivationCallback(dataFragment.activationModel));
        }
        // The device list is refreshed on every creation, including when an existing controller is
        // reused.
        dataFragment.activationController.updateDeviceList();

        activateCheckBox = (CheckBoxPreference) findPreference("prefIcmpEnabled");
        devicePreference = (ListPreference) findPreference("prefIcmpDevice");
        firstActionPreference = findPreference("prefIcmpReactivate");
        secondActionPreference = findPreference("prefIcmpSendReport");
        thirdActionPreference = findPreference("prefCategoryHost");

        deviceHelper = new SettingsIcmpFragment$ActivateDeviceHelper(this);
        devicePreference.setOnPreferenceChangeListener(deviceHelper);
        devicePreference.setOnPreferenceClickListener(deviceHelper);
        activateCheckBox.setOnPreferenceChangeListener(new SettingsIcmpFragment$1(this));
        // The watchers are created only for their effect on the primary and backup host address
        // and port fields; no reference to them is kept.
        new HostInputTextWatcher((EditTextPreference) findPreference("prefHostAddress"));
        new HostPortTextWatcher((EditTextPreference) findPreference("prefHostPort"));
        new HostInputTextWatcher((EditTextPreference) findPreference("prefHostAddressBackup"));
        new HostPortTextWatcher((EditTextPreference) findPreference("prefHostPortBackup"));

        // Order matters: the entries come first, then the current device is selected among them,
        // then the actions are enabled from the switch's stored state.
        updateDeviceEntries();
        deviceHelper.selectCurrentDevice();
        setActivationEnabled(this, activateCheckBox.isChecked());
        // Both registrations are undone in onDestroy, in reverse order.
        dataFragment.activationController.registerDeviceListener();
        SmartPosBus.getBus().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must implement DialogButtonRouter; any other activity fails here
        // with ClassCastException.
        DialogButtonRouter router = (DialogButtonRouter) getActivity();
        // Registers one message for each code from 1 to 7; the router registers a fresh one after
        // each answer, so a code can answer again.
        for (int what = 1; what <= 7; what++) {
            router.dispatchMessage(handler.obtainMessage(what));
        }
    }

    /**
     * Events that came while the screen was paused are posted again once it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the replay until after onResume returns, and isResumed is checked again
        // because the screen may have paused meanwhile.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed() && dataFragment.hasEvents()) {
                    Iterable<Object> events = dataFragment.getEvents();
                    // The state is cleared before posting, so an event that a handler queues again
                    // during the replay stays queued.
                    dataFragment.clearState();
                    for (Object event : events) {
                        SmartPosBus.getBus().post(event);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        SmartPosBus.getBus().unregister(this);
        dataFragment.activationController.unregisterDeviceListener();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == firstActionPreference) {
            // Reactivation runs the activation again for the stored device address.
            selectDevice(devicePreference.getValue());
            return true;
        } else if (preference == secondActionPreference) {
            showReportDialog();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Answer to the request to turn Bluetooth on (code 2) made while the terminal list was open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // The open terminal list is closed in either case; the devices are read again only
            // when the request was accepted.
            Dialog listDialog = devicePreference.getDialog();
            if (listDialog != null) {
                listDialog.dismiss();
            }
            if (resultCode == Activity.RESULT_OK) {
                refreshActivation();
            }
        }
    }

    // ******************************* activation events *******************************

    @Subscribe
    public void onShowOrUpdateDialog(SettingsIcmpFragment$ShowOrUpdateDialog event) {
        // Every activation handler starts this way: while the screen is not resumed the event goes
        // into the data fragment for onResume to replay, because showing a dialog commits a
        // fragment transaction, which fails after the state has been saved.
        if (!isResumed()) {
            dataFragment.addEvent(event);
            return;
        }
        ActivationModel.Dialog model = event.dialog;
        ProgressDialogStdFragment dialog = findProgressDialog();
        // Without a progress dialog a new one is built from the model, and a text id of 0 means no
        // button text; otherwise the existing dialog only gets a new title and message.
        if (dialog == null) {
            CharSequence buttonText = model.negativeButton.textId == 0 ? null : getString(model.negativeButton.textId);
            dialog = ProgressDialogStdFragment.newButtonInstance(getString(model.titleId), getString(model.messageId), buttonText,
                    model.negativeButton.cancelActionId, false);
            showDialog(dialog);
        } else {
            dialog.setTitle(getString(model.titleId));
            dialog.setMessage(getString(model.messageId));
        }
        // Visibility is applied in both cases, so an update can show or hide the negative button.
        dialog.setButtonVisibility(model.negativeButton.visibility);
    }

    @Subscribe
    public void onHideDialog(SettingsIcmpFragment$HideDialog event) {
        if (!isResumed()) {
            dataFragment.addEvent(event);
            return;
        }
        hideProgressDialog();
    }

    @Subscribe
    public void onActivationSuccess(SettingsIcmpFragment$ActivationSuccess event) {
        if (!isResumed()) {
            dataFragment.addEvent(event);
            return;
        }
        String title = getString(R.string.title_terminal_activation);
        String message = getMessages(event.resultCodes, event.deviceName);
        // When keepDialog is set, the result stays in an indeterminate progress dialog while
        // SettingsIcmpFragment$2 runs; otherwise a warning dialog with action code 6 waits for the
        // user.
        if (event.keepDialog) {
            ProgressDialogStdFragment dialog = ProgressDialogStdFragment.newIndeterminate(title, message);
            showDialog(dialog);
            new SettingsIcmpFragment$2(this).execute();
        } else {
            showMessageDialog(MessageDialogFragment.newInstanceWithAction(title, message, R.drawable.ic_action_warning, 6));
        }
        // The list is refreshed after either result so it reflects the activation.
        refreshActivation();
    }

    @Subscribe
    public void onHideDialogTaskFinished(SettingsIcmpFragment$HideDialogTaskFinished event) {
        if (!isResumed()) {
            dataFragment.addEvent(event);
            return;
        }
        // Hiding the dialog and reporting code 6 to the router ends this path the same way as
        // confirming the warning dialog from onActivationSuccess, which carries code 6.
        hideProgressDialog();
        ((DialogButtonRouter) getActivity()).onDialogResult(6);
    }

    @Subscribe
    public void onActivationFailed(SettingsIcmpFragment$ActivationFailed event) {
        if (!isResumed()) {
            dataFragment.addEvent(event);
            return;
        }
        // The transaction flag set when the activation started is cleared before the dialog is
        // shown.
        TerminalServiceManager.getInstance().setTransactionActive(false);
        // The failure dialog gets the result codes, the message, whether a retry is offered, and
        // action code 1.
        showDialog(UnsuccessfulActivationDialogFragment.newInstance(getString(R.string.external_device_activation_failed),
                event.resultCodes, event.message, event.retryable, 1));
        refreshActivation();
    }

    @Subscribe
    public void onActivationCanceled(SettingsIcmpFragment$ActivationCanceled event) {
        if (!isResumed()) {
            dataFragment.addEvent(event);
            return;
        }
        TerminalServiceManager.getInstance().setTransactionActive(false);
        // event.requestCode is used as the string resource id of the message text.
        showMessageDialog(MessageDialogFragment.newInstance(getString(R.string.external_device_revert_title),
                getString(event.requestCode), R.drawable.ic_action_warning));
        refreshActivation();
    }

    @Subscribe
    public void onUpdateAfterActivationDone(SettingsIcmpFragment$UpdateAfterActivationDone event) {
        // Unlike the other handlers, this one is never queued while paused; it only refreshes the
        // list and reapplies the switch state, which needs no fragment transaction.
        refreshActivation();
        setActivationEnabled(this, activateCheckBox.isChecked());
    }
}
