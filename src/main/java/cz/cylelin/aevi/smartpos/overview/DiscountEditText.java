/*
 * Discount input that limits its text through DiscountValueWatcher and runs that check again
 * whenever editing ends: on focus loss and on the IME done or next action. An empty field is
 * turned into 0 at those points.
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

public class DiscountEditText extends KeyboardHiddenEditText implements View.OnFocusChangeListener, TextView.OnEditorActionListener, KeyboardHiddenEditText$OnKeyboardDismissedListener {

    /**
     * Added first, so it runs before any watcher added later through setDiscountChangedListener.
     */
    private final DiscountValueWatcher valueWatcher;

    public DiscountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(this);
        setOnFocusChangeListener(this);
        valueWatcher = new DiscountValueWatcher(this);
        addTextChangedListener(valueWatcher);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            applyValue();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            applyValue();
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs.
        return false;
    }

    public void setDiscountChangedListener(DiscountChangedWatcher watcher) {
        addTextChangedListener(watcher);
    }

    /**
     * Empty text becomes "0", which itself fires the watchers; otherwise the watcher is called
     * directly, so a value over two characters is cut and flagged, for example 150 becomes 15 with
     * an error.
     */
    void applyValue() {
        if (StringUtils.toStringSafe(getText(), false).isEmpty()) {
            setText("0");
        } else {
            valueWatcher.afterTextChanged(getText());
        }
    }

    @Override
    public void onDismissed(KeyboardHiddenEditText editText, int from, KeyEvent event) {
        applyValue();
    }
}
