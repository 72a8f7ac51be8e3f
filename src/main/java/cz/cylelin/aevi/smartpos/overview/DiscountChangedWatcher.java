/*
 * Forwards every change of the discount text, whether typed or set in code, to a listener that
 * gets no text and must read the field itself. Only the after-change callback is used; the other
 * two do nothing.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * DiscountChangedWatcher
 * Tells the listener each time the discount text has changed
 *
 */
public class DiscountChangedWatcher implements TextWatcher {

    private final DiscountWatcherListener listener;

    public DiscountChangedWatcher(DiscountWatcherListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        listener.onDiscountChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
