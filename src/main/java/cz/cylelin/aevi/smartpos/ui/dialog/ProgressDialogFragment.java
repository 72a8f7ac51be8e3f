/*
 * Shows a non-cancelable, indeterminate ProgressDialog whose message can change while it is
 * showing. The current message and the negative button's visibility are written to the saved state
 * and reapplied in onCreateDialog and onStart, so they survive recreation. A key listener
 * installed in onResume swallows the back key, and touches outside the dialog are ignored, so
 * neither one closes it.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * A dialog fragment showing a progress indicator.
 */
public class ProgressDialogFragment extends DialogFragment {

    /** Negative button visibility */
    private int buttonVisibility = View.VISIBLE;

    /** Message text */
    private CharSequence message;

    /**
     * Returns null while no dialog exists, so every caller checks before using the result.
     */
    private Button getNegativeButton() {

        AlertDialog dialog = (AlertDialog) getDialog();
        return dialog == null ? null : dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    }

    /**
     * Create a new progress dialog fragment with a title and a message.
     *
     * @param title Title
     * @param message Message
     * @return ProgressDialogFragment
     */
    public static ProgressDialogFragment create(CharSequence title, CharSequence message) {
        return createWithIcon(title, message, 0);
    }

    /**
     * Create a new progress dialog fragment with a title and a message.
     *
     * @param title Title
     * @param message Message
     * @param iconId Icon resource id
     *
     * @return ProgressDialogFragment
     */
    public static ProgressDialogFragment createWithIcon(CharSequence title, CharSequence message, int iconId) {
        ProgressDialogFragment frg = new ProgressDialogFragment();
        Bundle args = new Bundle();

        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        // This is the only place the flag is set, and it is always true, so no progress amount is
        // shown.
        args.putBoolean("indeterminate", true);
        args.putInt("iconId", iconId);

        frg.setArguments(args);
        return frg;
    }

    /**
     * Set the message.
     *
     * @param message Message
     */
    public void setMessage(CharSequence message) {
        // Keeps the text in the field even when no dialog exists yet, so that onStart and
        // onSaveInstanceState use the newest message.
        this.message = message;
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getCharSequence("title"));

        // A fresh start uses the argument message. After recreation the saved message wins, for
        // example text that was set through setMessage.
        if (savedInstanceState == null) {
            message = getArguments().getCharSequence("message");
        } else {
            message = savedInstanceState.getCharSequence("message");
        }
        dialog.setMessage(message);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIcon(getArguments().getInt("iconId"));
        dialog.setIndeterminate(getArguments().getBoolean("indeterminate"));

        // The button is added only when the arguments contain this key, and its click is delivered
        // as the stored Message.
        if (getArguments().containsKey("button")) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getArguments().getCharSequence("button"),
                    (Message) getArguments().getParcelable("button_on_click"));
        }

        // Only the field is restored here. It is applied to the button in onStart, once the dialog
        // is showing.
        if (savedInstanceState != null) {
            buttonVisibility = savedInstanceState.getInt("button_visibility", buttonVisibility);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart shows the dialog, so its buttons exist by this point.
        Button negative = getNegativeButton();
        if (negative != null) {
            negative.setVisibility(buttonVisibility);
        }
        ((ProgressDialog) getDialog()).setMessage(message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Visibility is read from the live button. When no button is found the key is left out,
        // and a restore keeps the field's current value.
        Button negative = getNegativeButton();
        if (negative != null) {
            outState.putInt("button_visibility", negative.getVisibility());
        }

        // Saved so that onCreateDialog can restore the latest text instead of the original
        // argument.
        outState.putCharSequence("message", message);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        // Runs on every resume, and each call replaces the listener set before.
        if (dialog != null) {
            // disallow exiting the dialog with Back Button
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // just consume the event
                        return true;
                    }
                    // Keys other than back fall through to the dialog's default handling.
                    return false;
                }
            });
        }
    }
}
