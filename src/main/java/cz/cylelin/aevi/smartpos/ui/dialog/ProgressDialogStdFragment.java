package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * A progress dialog which shows a progress bar animation as its dailog content,
 * optionally setting a message in the dialog and optionally adding a button
 * which would dismiss the dialog when clicked.
 */
public class ProgressDialogStdFragment extends DialogFragment {

    /**
     * Applied to the negative button in onStart(); kept here because the button does not exist
     * before the dialog is shown.
     */
    private int buttonVisibility = View.VISIBLE;
    private CharSequence title;
    private CharSequence message;

    /**
     * Returns null before the dialog is created or after it is gone, and also when no button label
     * was given.
     */
    private Button getNegativeButton() {
        AlertDialog dialog = (AlertDialog) getDialog();
        return dialog != null ? dialog.getButton(AlertDialog.BUTTON_NEGATIVE) : null;
    }

    /**
     * Create a new indeterminate instance of the progress dialog.
     *
     * @return a new instance.
     */
    public static ProgressDialogStdFragment newIndeterminate(CharSequence title, CharSequence message) {
        // All settings go through the arguments bundle so they survive the fragment being
        // recreated by the framework.
        ProgressDialogStdFragment fragment = new ProgressDialogStdFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putBoolean("indeterminate", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create a new button instance of the progress dialog
     *
     * @param title title of dialog
     * @param message dialog message
     * @param buttonLabel Label of button(negativ)
     * @param messageIdOnButtonClick For firing OnDialogResult interface after button click.
     * @param shouldDismiss If false, the button click is routed by a listener set in onStart() and the dialog
     *        is not dismissed; if true, the click is routed and the dialog is dismissed.
     * @return instance
     */
    public static ProgressDialogStdFragment newButtonInstance(CharSequence title, CharSequence message,
            CharSequence buttonLabel, int messageIdOnButtonClick, boolean shouldDismiss) {
        ProgressDialogStdFragment fragment = new ProgressDialogStdFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        // Button instances are determinate, so the progress bar does not animate on its own.
        args.putBoolean("indeterminate", false);
        args.putCharSequence("button", buttonLabel);
        args.putInt("button_on_click", messageIdOnButtonClick);
        args.putBoolean("should_dismiss", shouldDismiss);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set the visibility of the dialog's negative button.
     *
     * @param visibility the visibility value (e.g. View.GONE, View.VISIBLE, etc.).
     */
    public void setButtonVisibility(int visibility) {
        // Stored first so that a dialog created later still picks up the value in onStart().
        buttonVisibility = visibility;
        Button negativeButton = getNegativeButton();
        if (negativeButton != null) {
            negativeButton.setVisibility(buttonVisibility);
        }
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        this.title = title;
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    @SuppressWarnings("unused")
    public void setMessage(String message) {
        this.message = message;
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        // A restored title and message take precedence over the arguments, so changes made through
        // setTitle or setMessage are kept.
        if (savedInstanceState != null) {
            buttonVisibility =
                    savedInstanceState.getInt("button_visibility", buttonVisibility);
            title = savedInstanceState.getCharSequence("title");
            message = savedInstanceState.getCharSequence("message");
        } else {
            title = getArguments().getCharSequence("title");
            message = getArguments().getCharSequence("message");
        }

        dialog.setTitle(title);
        dialog.setMessage(message);
        // Not cancelable and not closed by outside touches; only the optional button or code can
        // close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(getArguments().getBoolean("indeterminate"));

        // Only button instances put a "button" key, so indeterminate instances get no negative
        // button.
        if (getArguments().containsKey("button")) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getArguments().getCharSequence("button"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int messageId = getArguments().getInt("button_on_click");
                            ((DialogButtonRouter) getActivity()).onDialogResult(messageId, new Object[0]);
                        }
                    });
        }

        if (savedInstanceState != null) {
            // Reads the same value again that was already restored above, so it has no further
            // effect.
            buttonVisibility = savedInstanceState.getInt("button_visibility", buttonVisibility);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is swallowed so the user cannot leave the progress dialog with the
                        // back key.
                        return true; // BACK key is consumed here
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Button negativeButton = getNegativeButton();
        if (negativeButton != null) {
            // Saved only if the button exists; otherwise the restore keeps the field's default of
            // View.VISIBLE.
            outState.putInt("button_visibility", negativeButton.getVisibility());
        }
        outState.putCharSequence("title", title);
        outState.putCharSequence("message", message);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Button negativeButton = getNegativeButton();
        if (negativeButton != null) {
            negativeButton.setVisibility(buttonVisibility);
            // Replacing the view's click listener overrides AlertDialog's default handling, which
            // would dismiss the dialog after the callback.
            if (!getArguments().getBoolean("should_dismiss")) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int messageId = getArguments().getInt("button_on_click");
                        ((DialogButtonRouter) getActivity()).onDialogResult(messageId, new Object[0]);
                    }
                });
            }
        }
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) { // workarounds for when onSaveInstanceState is not called and then restored
            // Reapplied on every start so the dialog shows the current field values even if no
            // saved state was restored.
            dialog.setMessage(message);
            dialog.setTitle(title);
        }
    }
}
