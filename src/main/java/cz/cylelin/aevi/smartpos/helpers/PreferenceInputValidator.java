/*
 * Validates the text of an EditTextPreference as it is typed. The constructor registers the
 * instance as a TextWatcher on the preference's EditText, and after each change the subclass's
 * validate decides whether the text is valid. A thrown InvalidException's message is shown as the
 * field error, and the dialog's positive button stays disabled until the text passes.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public abstract class PreferenceInputValidator implements TextWatcher {

    protected final EditTextPreference preference;
    protected final EditText editText;

    public PreferenceInputValidator(EditTextPreference preference) {
        this.preference = preference;
        this.editText = preference.getEditText();
        this.editText.addTextChangedListener(this);
    }

    /**
     * Must return normally for valid text, and otherwise throw InvalidException with a message
     * suitable for the user.
     */
    public abstract void validate(CharSequence text) throws InvalidException;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not interesteing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not interesteing
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean valid = false;
        try {
            // Checks the whole current text of the field, which is the same content as s.
            validate(editText.getText());
            editText.setError(null);
            valid = true;
        } catch (InvalidException e) {
            editText.setError(e.getMessage());
        } finally {
            // the positive button is enabled only for valid input
            if (preference.getDialog() instanceof AlertDialog) {
                Button positiveBtn = ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveBtn != null) {
                    positiveBtn.setEnabled(valid);
                }
            }
        }
    }

    public static class InvalidException extends Exception{

        public InvalidException(String detailMessage) {
            super(detailMessage);
        }

    }

}
