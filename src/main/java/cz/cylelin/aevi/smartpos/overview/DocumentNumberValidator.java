/*
 * Limits a document-number field to ten characters: longer text is cut to its first ten, the
 * cursor is clamped and an error is shown whose message is formatted with the limit 10. Text of
 * one to ten characters clears the error, except during that rewrite.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class DocumentNumberValidator implements TextWatcher {

    final EditText editText;

    /**
     * Set while formatText rewrites the field, so the nested afterTextChanged it triggers skips
     * clearError.
     */
    boolean updating;

    public DocumentNumberValidator(EditText editText) {
        this.editText = editText;
    }

    private void formatText() {
        int selection = editText.getSelectionStart();
        CharSequence value = formattedValue();
        editText.setText(value);
        editText.setSelection(Math.min(selection, value.length()));
    }

    private void showError(int msgId, int len) {
        editText.setError(getErrorMessage(msgId, len));
    }

    private CharSequence formattedValue() {
        return StringUtils.toStringSafe(editText.getText(), false).substring(0, 10);
    }

    private CharSequence getErrorMessage(int msgId, int len) {
        return editText.getContext().getString(msgId, len);
    }

    private void clearError() {
        editText.setError(null);
    }

    /**
     * Unlike DiscountValueWatcher there is no outer guard, so the nested call still runs the
     * length check. Example: 123456789012 becomes 1234567890; the nested call sees length 10 and
     * only skips clearError, and the error is then set.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String value = StringUtils.toStringSafe(s, false);
        if (!value.isEmpty()) {
            // over 10 digits
            if (value.length() > 10) {
                updating = true;

                formatText();

                updating = false;
                showError(R.string.document_number_too_long, 10);
            } else {
                if (!updating) {
                    clearError();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
