/*
 * Keeps a discount field at two characters at most: longer text is cut to its first two
 * characters, the cursor is clamped to the new end and an error is shown, while text of one or two
 * characters clears the error. The updating flag stops the rewrite from running the check a second
 * time.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * DiscountValueWatcher
 * Watches discount value for allowed value
 *
 */
public class DiscountValueWatcher implements TextWatcher {

    final EditText editText;

    /**
     * True while formatText rewrites the field; the setText inside it fires afterTextChanged
     * again, and the flag makes that nested call do nothing.
     */
    boolean updating;

    public DiscountValueWatcher(EditText editText) {
        this.editText = editText;
    }

    private void formatText() {
        int selection = editText.getSelectionStart();
        CharSequence value = formattedValue();
        editText.setText(value);
        // Example: typing a third digit after 12 with the cursor at 3 gives 123, which is cut to
        // 12 with the cursor at min(3, 2) = 2.
        editText.setSelection(Math.min(selection, value.length()));
    }

    private void showError(int msgId) {
        editText.setError(getErrorMessage(msgId));
    }

    private CharSequence formattedValue() {
        return StringUtils.toStringSafe(editText.getText(), false).substring(0, 2);
    }

    private CharSequence getErrorMessage(int msgId) {
        return editText.getContext().getString(msgId);
    }

    private void clearError() {
        editText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!updating) {

            String value = StringUtils.toStringSafe(s, false);
            // Empty text is left alone, and any error already shown stays.
            if (!value.isEmpty()) {
                // over 2 digits
                if (value.length() > 2) {
                    updating = true;

                    formatText();

                    updating = false;
                    showError(R.string.warning_message_discount_value_not_allowed);
                } else {
                    if (!updating) {
                        clearError();
                    }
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
