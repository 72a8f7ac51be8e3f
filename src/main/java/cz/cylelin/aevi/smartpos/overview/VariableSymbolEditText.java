/*
 * Edit field for the variable symbol. When the profile defines one, the field attaches a
 * VariableSymbolValidator as its text watcher. It runs the check again when focus is lost, on the
 * done or next editor action, and when the keyboard is dismissed. Each of these events goes
 * through validate, which does nothing when no validator was made.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.profile.VariableSymbol;
import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText;
import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText$OnKeyboardDismissedListener;

/**
 * EditText which validates the variable symbol on lost focus, on the done/next editor action and when the keyboard
 * is dismissed.
 */
public class VariableSymbolEditText extends KeyboardHiddenEditText implements View.OnFocusChangeListener, TextView.OnEditorActionListener, KeyboardHiddenEditText$OnKeyboardDismissedListener {

    private VariableSymbolValidator validator;

    public VariableSymbolEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnEditorActionListener(this);
        setOnFocusChangeListener(this);
        setOnKeyboardDismissedListener(this);

        // If the profile has no variable symbol, no validator is made and the field accepts text
        // of any length.
        VariableSymbol vs = SmartPosApp.getProfile().variableSymbol;
        if (vs != null) {
            validator = new VariableSymbolValidator(this, vs);
            addTextChangedListener(validator);
            // Checks the starting text once, which can already truncate it to the maximum length.
            validator.afterTextChanged(getText()); // reset the EditText to match the VS limitations
        }
    }

    void validate() {
        if (validator != null) {
            validator.afterTextChanged(getText());
        }
    }

    @Override
    public void onDismissed(KeyboardHiddenEditText editText, int keyCode, KeyEvent event) {
        validate();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            validate();
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            validate();
        }
    }
}
