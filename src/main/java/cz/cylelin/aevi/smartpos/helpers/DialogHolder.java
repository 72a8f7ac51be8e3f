/*
 * Keeps track of one dialog fragment shown through a FragmentManager and swaps it for progress,
 * message or caller-supplied dialogs, showing each of them under the tag "dialog". The
 * currentDialog field is the shared state. Each show path dismisses what that field holds first.
 * When the field is empty, the holder looks the fragment up by that tag instead, so a dialog the
 * field does not reference can still be reused or dismissed.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class DialogHolder {

    private FragmentManager fragmentManager;

    /**
     * Dialog most recently shown by this holder; it is cleared when that same fragment is removed.
     */
    private DialogFragment currentDialog;

    public DialogHolder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private DialogFragment replaceDialog(DialogFragment dialog) {
        // Dismisses the previous dialog before the new one becomes current, so the old one is not
        // left on screen under the same tag.
        dismissDialog();
        currentDialog = dialog;
        return currentDialog;
    }

    private DialogFragment findDialog(String tag) {
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        return dialog;
    }

    private DialogFragment showNewDialog(DialogFragment dialog) {
        replaceDialog(dialog);
        dialog.show(fragmentManager, "dialog");
        return dialog;
    }

    private boolean removeDialog(DialogFragment dialog) {
        boolean removed = false;
        if (dialog != null) {
            dialog.dismiss();
            removed = true;
            // Clears the field only when the removed dialog is the tracked one, so removing a
            // fragment found by tag leaves a different tracked dialog in place.
            if (dialog == currentDialog) {
                currentDialog = null;
            }
        }
        return removed;
    }

    public DialogFragment showProgress(String content) {
        return showProgress(null, content);
    }

    public DialogFragment showProgress(String title, String content) {
        if (currentDialog == null) {
            currentDialog = findDialog("dialog");
        }

        DialogFragment dialog = null;
        // An existing progress dialog is reused and only its message changes; the title argument
        // is ignored in this case.
        if (currentDialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) currentDialog).setMessage(content);
            dialog = currentDialog;
        } else {
            // removeDialog accepts null, so this branch also covers the case where no dialog is
            // showing at all.
            removeDialog(currentDialog);
            currentDialog = ProgressDialogFragment.create(title, content);
            currentDialog.show(fragmentManager, "dialog");
            dialog = currentDialog;
        }
        return dialog;
    }

    public void dismissDialog() {
        // Falls back to the fragment registered under the tag when nothing is tracked.
        DialogFragment dialog = (currentDialog != null) ? currentDialog : findDialog("dialog");
        removeDialog(dialog);
    }

    public void showDialog(DialogFragment dialog) {
        showNewDialog(dialog);
    }

    public DialogFragment showMessage(String title, String text) {
        final MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, text, R.drawable.ic_action_warning);
        showDialog(dialog);
        return dialog;
    }

    /**
     * Creates the same warning dialog as showMessage without showing it, so the caller can show it
     * for a result.
     */
    public MessageDialogFragment createErrorDialog(String title, String text) {
        return MessageDialogFragment.newInstance(title, text, R.drawable.ic_action_warning);
    }

}
