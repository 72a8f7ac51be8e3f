/*
 * Shows progress, connect, pair and message dialogs for OverviewFragment through DeviceApiHelper
 * and MessageDialogFragment. The progress dialog is tracked separately, so repeated showProgress
 * calls reuse one instance instead of stacking new ones.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.support.v4.app.DialogFragment;

import cz.cylelin.aevi.smartpos.helpers.DeviceApiHelper;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Keeps at most one visible dialog for the overview fragment; each show method dismisses the
 * current one first. All calls do nothing while fragment.isAdded() is false.
 */
class Dialogs {

    /**
     * The dialog that the next show method or dismissCurrent will dismiss; it may point at the
     * same object as progressDialog.
     */
    private DialogFragment currentDialog;
    /**
     * Kept until hideProgress, so that showProgress can reuse or re-show it.
     */
    private ProgressDialogFragment progressDialog;

    private OverviewFragment fragment;

    public Dialogs(OverviewFragment fragment) {
        this.fragment = fragment;
    }

    private ProgressDialogFragment createProgressDialog() {
        return DeviceApiHelper.createProgressDialog(fragment.getActivity());
    }

    /**
     * Steps: dismiss any other current dialog, create and show the progress dialog if none exists,
     * show it again if its underlying Dialog exists but is hidden, then record it as current. Two
     * calls in a row leave one progress dialog, because the second call skips creation.
     */
    void showProgress() {
        if (fragment.isAdded()) {
            if (progressDialog != currentDialog) {
                dismissCurrent();
            }

            if (progressDialog == null) {
                progressDialog = createProgressDialog();
                progressDialog.show(fragment.getFragmentManager(), "dialog");
            }

            if ((progressDialog.getDialog() != null) && !progressDialog.getDialog().isShowing()) {
                // dialog exists but is not showing, show it again
                progressDialog.show(fragment.getFragmentManager(), "dialog");
            }
            currentDialog = progressDialog;
        }
    }

    /**
     * Dismisses and forgets the progress dialog, so the next showProgress builds a new one.
     */
    void hideProgress() {
        if (fragment.isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        // Cleared even when fragment.isAdded() is false, so a later show does not try to dismiss a stale
        // dialog.
        currentDialog = null;
    }

    /**
     * The helper-created dialog becomes current, so a later show method or dismissCurrent
     * dismisses it.
     */
    void showConnectDialog() {
        if (fragment.isAdded()) {
            dismissCurrent();
            currentDialog = DeviceApiHelper.createNotBlockedDialog(fragment.getActivity());
        }
    }

    void showPairDialog() {
        if (fragment.isAdded()) {
            dismissCurrent();
            currentDialog = DeviceApiHelper.createBlockedDialog(fragment.getActivity(), 1010, 1111);
        }
    }

    /**
     * Dismisses whatever is current, including the progress dialog, but leaves progressDialog set;
     * only hideProgress clears that field.
     */
    void dismissCurrent() {
        if (fragment.isAdded()) {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
    }

    /**
     * Every message dialog uses the "dialog" tag; the discount and price errors pass 0 as the
     * icon, while the service, credentials and payment errors pass a warning icon.
     */
    void showDiscountError() {
        if (fragment.isAdded()) {
            dismissCurrent();
            currentDialog = MessageDialogFragment.newInstance(fragment.getString(R.string.warning),
                    fragment.getString(R.string.warning_message_discount_value_not_allowed), 0);
            currentDialog.show(fragment.getFragmentManager(), "dialog");
        }
    }

    void showServiceError() {
        if (fragment.isAdded()) {
            dismissCurrent();
            currentDialog = MessageDialogFragment.newInstance(fragment.getString(R.string.warning),
                    fragment.getString(R.string.warning_message_service_unavailable), R.drawable.ic_action_warning);
            currentDialog.show(fragment.getFragmentManager(), "dialog");
        }
    }

    public void showPriceError() {
        if (fragment.isAdded()) {
            dismissCurrent();
            currentDialog = MessageDialogFragment.newInstance(fragment.getString(R.string.warning),
                    fragment.getString(R.string.warning_message_price_too_big), 0);
            currentDialog.show(fragment.getFragmentManager(), "dialog");
        }
    }

    public void showCredentialsError() {
        if (fragment.isAdded()) {
            dismissCurrent();
            currentDialog = MessageDialogFragment.newInstance(fragment.getString(R.string.warning),
                    fragment.getString(R.string.warning_message_wrong_credentials), R.drawable.ic_action_warning);
            currentDialog.show(fragment.getFragmentManager(), "dialog");
        }
    }

    public void showPaymentError() {
        if (fragment.isAdded()) {
            dismissCurrent();
            currentDialog = MessageDialogFragment.newInstance(fragment.getString(R.string.warning),
                    fragment.getString(R.string.error_occurred_payment_cannot_continue), R.drawable.ic_action_warning);
            currentDialog.show(fragment.getFragmentManager(), "dialog");
        }
    }
}
