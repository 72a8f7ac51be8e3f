/*
 * Exports logs for a bug report and follows the export through SmartPosBus events. run creates the
 * BugReportHelper, subscribes and starts the export. Progress and result events update a dialog
 * while the fragment is resumed and are queued on the data fragment otherwise. A successful export
 * is sent to the stored recipient, or a contacts dialog is opened so one can be picked.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.helper.BugReportHelper;
import cz.cylelin.smartpos.bus.SmartPosBus;

class SettingsIcmpFragment$SendReport implements Runnable {
    private DialogHolder dialogHolder;
    final SettingsIcmpFragment fragment;

    SettingsIcmpFragment$SendReport(SettingsIcmpFragment fragment) {
        this.fragment = fragment;
        // The dialog holder is built at construction, so the fragment must already be attached to
        // a FragmentActivity.
        this.dialogHolder = new DialogHolder(((FragmentActivity) fragment.getActivity()).getSupportFragmentManager());
    }

    @Subscribe
    public void onBugReportExportEvent(BugReportHelper.BugReportExportEvent event) {
        // While the fragment is not resumed, the event is handed to the data fragment instead and
        // the subscription stays registered.
        if (this.fragment.isResumed()) {
            SmartPosBus.getBus().unregister(this);
            this.fragment.dataFragment.clearState();
            this.dialogHolder.dismissDialog();
            if (event.type == BugReportHelper.EventType.SUCCESS) {
                String recipientAddress = BugReportHelper.getRecipientAddress(this.fragment.getActivity());
                // With no recipient, a contacts picker is shown with request code 7 instead of
                // sending.
                if (recipientAddress != null) {
                    BugReportHelper.sendBugReport(this.fragment.getActivity(), recipientAddress, event.detail, event.uri);
                    return;
                }
                BaseActivity activity = (BaseActivity) this.fragment.getActivity();
                BugReportHelper.newContactsDialog(this.fragment.getActivity(), event.uri, 7).show(activity.getSupportFragmentManager(), "dialog");
                return;
            }
            // A failed export shows its message and error text in the dialog.
            this.dialogHolder.showMessage(event.message, event.errorText);
            return;
        }
        this.fragment.dataFragment.addEvent(event);
    }

    @Subscribe
    public void onBugReportProgressEvent(BugReportHelper.BugReportProgressEvent event) {
        if (this.fragment.isResumed()) {
            this.dialogHolder.showProgress(event.message);
        } else {
            this.fragment.dataFragment.addEvent(event);
        }
    }

    @Override
    public void run() {
        this.fragment.bugReportHelper = new BugReportHelper((FragmentActivity) this.fragment.getActivity());
        // Registers before exportLogs so that events it posts reach this object; a false result
        // means no export started, so the subscription and the helper are released.
        SmartPosBus.getBus().register(this);
        if (!this.fragment.bugReportHelper.exportLogs(this.fragment.dataFragment, null)) {
            SmartPosBus.getBus().unregister(this);
            this.fragment.bugReportHelper = null;
        }
    }
}
