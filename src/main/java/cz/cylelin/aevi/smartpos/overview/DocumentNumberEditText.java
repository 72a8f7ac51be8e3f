/*
 * Document-number input that cuts entries to ten characters through DocumentNumberValidator and
 * runs the validator again when editing ends: on focus loss, on the IME done or next action, and
 * on keyboard dismissal. getValue turns the text into a BigInteger for callers.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText;
import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText$OnKeyboardDismissedListener;
import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.math.BigInteger;

public class DocumentNumberEditText extends KeyboardHiddenEditText implements View.OnFocusChangeListener, TextView.OnEditorActionListener, KeyboardHiddenEditText$OnKeyboardDismissedListener {

    private DocumentNumberValidator validator;

    public DocumentNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(this);
        setOnFocusChangeListener(this);
        setOnKeyboardDismissedListener(this);
        // Validates on done or next and returns false, so the IME's default behaviour still
        // applies.
        setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    validate();
                }
                return false;
            }
        });
        validator = new DocumentNumberValidator(this);
        addTextChangedListener(validator);
        // Checks any text already present at construction, such as text given in the layout.
        validator.afterTextChanged(getText());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            validate();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            validate();
        }
        return false;
    }

    /**
     * The null check covers callbacks that arrive before the constructor has assigned the
     * validator.
     */
    void validate() {
        if (validator != null) {
            validator.afterTextChanged(getText());
        }
    }

    @Override
    public void onDismissed(KeyboardHiddenEditText editText, int from, KeyEvent event) {
        validate();
    }

    /**
     * Returns null for empty text; otherwise parses it in base 10 with BigInteger, so ten digits
     * beyond the int range still fit, while a non-digit character throws NumberFormatException.
     */
    public BigInteger getValue() {
        return StringUtils.isEmpty(getText()) ? null : new BigInteger(getText().toString());
    }
}
