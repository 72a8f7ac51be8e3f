/*
 * Enforces a variable symbol's minimum and maximum lengths on an EditText as its text changes.
 * afterTextChanged is the only callback that does work. Text longer than the maximum is cut down
 * and flagged, text shorter than the minimum is flagged, and text within range clears the error.
 * The isReformatting flag stops the change made by truncation from clearing the error that is set
 * right after it.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cz.cylelin.aevi.smartpos.profile.VariableSymbol;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Validates the length of the VariableSymbol
 */
class VariableSymbolValidator implements TextWatcher {

    final int minLength;
    final int maxLength;
    final EditText editText;

    /**
     * True only while truncateText runs, because setText there calls afterTextChanged again while
     * this watcher is registered.
     */
    boolean isReformatting;

    public VariableSymbolValidator(EditText editText, VariableSymbol variableSymbol) {
        minLength = variableSymbol.minLength;
        maxLength = variableSymbol.maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String vs = StringUtils.toStringSafe(s, false);
        // if the VS is empty, do not show an error message
        if (!vs.isEmpty()) {
            if (vs.length() > maxLength) {
                isReformatting = true;
                truncateText();
                isReformatting = false;
                // Example with maxLength 10: eleven characters are cut to ten, and the nested call
                // sees ten and skips clearError because isReformatting is set (if ten is not below
                // minLength). This line then shows the too-long error with 10.
                showError(R.string.variable_symbol_too_long, maxLength);
            } else if (vs.length() < minLength) {
                showError(R.string.variable_symbol_too_short, minLength);
            } else if (!isReformatting) {
                clearError();
            }
        }
    }

    private void truncateText() {
        int curPos = editText.getSelectionStart();
        CharSequence shortVs = getTruncatedText();
        editText.setText(shortVs);
        // The caret stays where it was but no further than the new end, so position 11 becomes 10.
        editText.setSelection(Math.min(curPos, shortVs.length()));
    }

    private void showError(int resId, int count) {
        editText.setError(getErrorMessage(resId, count));
    }

    private CharSequence getTruncatedText() {
        return StringUtils.toStringSafe(editText.getText(), false).substring(0, maxLength);
    }

    private CharSequence getErrorMessage(int resId, int count) {
        return editText.getContext().getString(resId, count);
    }

    private void clearError() {
        editText.setError(null);
    }
}
