package cz.cylelin.aevi.smartpos.wizard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cz.cylelin.aevi.smartpos.util.StringUtils;

public class ReceiptLineLengthTextWatcher implements android.text.TextWatcher {

    private final int maxLineLength;
    private final int maxLineCount;
    private final EditText editText;

    private String lastValidText;

    private boolean isUpdating;

    public ReceiptLineLengthTextWatcher(EditText editText, int maxLineLength, int maxLineCount) {
        this.editText = editText;
        this.maxLineLength = maxLineLength;
        this.maxLineCount = maxLineCount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // setText below fires this watcher again, and the flag stops that nested call from
        // re-validating.
        if (!isUpdating) {
            isUpdating = true;

            String newText = editable.toString();
            if (!isValidText(newText)) {
                // If the first edit is already invalid, lastValidText is still null, so fall back to empty text.
                newText = lastValidText != null ? lastValidText : ""; // if text is invalid, don't update editView's text; keep the last valid entry
            }

            // get current cursor position, to be set always in the same position (at the end of text otherwise)
            int cursorPosition = editText.getSelectionStart();

            // set new text
            editText.setText(newText);
            lastValidText = newText;

            // set new cursor position
            if (cursorPosition == newText.length()) { // set cursor at the end of text
                cursorPosition = newText.length();
            } else { // keep the cursor position always at the same position
                cursorPosition = Math.max(0, Math.min(cursorPosition, newText.length()));
            }

            editText.setSelection(cursorPosition);

            isUpdating = false;
        }
    }

    /* Check if the new text has fewer line breaks than the maximal line count and no line longer than the defined maximum */
    private boolean isValidText(String newText) {
        // split text to lines
        if (StringUtils.countChar(newText, '\n') < maxLineCount) {
            String[] allLines = StringUtils.splitLines(newText);
            for(String line : allLines) {
                // Any one line longer than the limit rejects the whole text.
                if (line.length() > maxLineLength) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
