/*
 * Routes numbered messages to SettingsIcmpFragment work on the handler's thread. The cases cover
 * sending a bug report, dismissing the dialog, refreshing activation, showing the report dialog,
 * cancelling activation, finishing an activation, and sending a report to a chosen contact. The
 * handler holds the fragment weakly and drops messages once the fragment is gone. Several cases
 * act by posting events on the SmartPosBus rather than updating the UI directly.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.ui.helper.BugReportHelper;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

class SettingsIcmpFragment$H extends Handler {
    /**
     * A weak reference keeps pending messages from holding the fragment in memory after it is
     * destroyed.
     */
    private final WeakReference<SettingsIcmpFragment> fragmentRef;

    public SettingsIcmpFragment$H(SettingsIcmpFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        SettingsIcmpFragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            LogUtils.warn(SettingsIcmpFragment.TAG, "SettingsIcmpFragment#H -- SettingsIcmpFragment was garbage collected");
            return;
        }
        switch (msg.what) {
            case 1:
                // Runs a new SendReport synchronously; it registers itself on the bus and starts
                // the log export.
                new SettingsIcmpFragment$SendReport(Objects.requireNonNull(fragment)).run();
                return;
            case 2:
                fragment.dialogHolder.dismissDialog();
                return;
            case 3:
                fragment.refreshActivation();
                return;
            case 4:
                fragment.showReportDialog();
                return;
            case 5:
                // Without a data fragment or controller the message is ignored; otherwise
                // activation is cancelled and a please-wait dialog is posted.
                if (fragment.dataFragment != null && fragment.dataFragment.activationController != null) {
                    fragment.dataFragment.activationController.cancelActivation();
                    ActivationModel.Dialog dialog = new ActivationModel.Dialog();
                    dialog.titleId = R.string.external_device_revert_title;
                    dialog.messageId = R.string.please_wait;
                    dialog.negativeButton = new ActivationModel.Button();
                    // The value 8 matches View.GONE, which hides the negative button on the wait
                    // dialog.
                    dialog.negativeButton.visibility = 8;
                    SmartPosBus.getBus().post(new SettingsIcmpFragment$ShowOrUpdateDialog(dialog));
                    return;
                }
                return;
            case 6:
                // Clears the transaction-active flag before telling subscribers that activation is
                // done.
                TerminalServiceManager.getInstance().setTransactionActive(false);
                SmartPosBus.getBus().post(new SettingsIcmpFragment$UpdateAfterActivationDone());
                return;
            case 7:
                // msg.obj must be an Object[] whose first element is a ProfileName; a null element
                // skips the report.
                BugReportHelper.ProfileName profileName = (BugReportHelper.ProfileName) ((Object[]) msg.obj)[0];
                if (profileName != null) {
                    // The contact's display name is saved before the report is sent to its address
                    // with the exported file uri.
                    SettingsHelper.getInstance().setContactsProfileName(profileName.displayName.toString());
                    BugReportHelper.sendBugReport(fragment.getActivity(), profileName.address, null, profileName.uri);
                    return;
                }
                return;
            // Unknown codes are ignored without a log entry.
            default:
                return;
        }
    }
}
