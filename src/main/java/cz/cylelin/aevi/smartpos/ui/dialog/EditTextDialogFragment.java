/*
 * Extends the message dialog with one EditText that is set up from the arguments and becomes the
 * dialog's view. The soft keyboard is forced visible when the field gains focus. It is forced
 * hidden on cancel, on any button click and on dismiss, in each case before the superclass
 * handling runs.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class EditTextDialogFragment extends MessageDialogFragment {

    private EditText editText;

    /**
     * Valid only after onCreateDialog has created the field; calling it before then throws
     * NullPointerException.
     */
    public CharSequence getText() {
        return editText.getText();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        editText = new EditText(getActivity());
        editText.setInputType(getArguments().getInt("inputType"));
        // Falls back to left alignment when no alignment was given.
        editText.setGravity(getArguments().getInt("inputAlign", Gravity.LEFT));
        editText.setText(getArguments().getCharSequence("value"));
        if (getArguments().getBoolean("select_text")) {
            // Runs after setText, so the selection covers the initial value.
            editText.selectAll();
        }
        dialog.setView(editText);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added in onStart, after the dialog exists; the listener still checks getDialog() because
        // the window comes from it.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && getDialog() != null) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((Dialog) dialog).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCancel(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Dialog) dialog).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The keyboard is hidden before the superclass sends the button's action to the router.
        super.onClick(dialog, which);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((Dialog) dialog).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onDismiss(dialog);
    }
}
