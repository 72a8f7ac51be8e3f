/*
 * A date picker dialog whose negative button is relabelled Clear. That button calls the listener's
 * onClear with the picker instead of the platform's negative handling. The other buttons keep the
 * platform behaviour, and onStop is overridden with an empty body.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Zobrazi dialog pro vyber datumu.
 */
public class FilterDatePickerDialog extends DatePickerDialog {

    final private FilterDatePickerDialog$Listener listener;

    public FilterDatePickerDialog(Context context, FilterDatePickerDialog$Listener listener, int y, int m, int d) {
        super(context, listener, y, m, d);
        // Replaces the negative button with Clear and routes its clicks to this class's onClick.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.clear), this);
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener, the Clear click goes to the platform handler instead.
        if (which == BUTTON_NEGATIVE && listener != null) {
            listener.onClear(getDatePicker());
        } else {
            super.onClick(dialog, which);
        }
    }

    /**
     * Empty on purpose, so DatePickerDialog's own onStop never runs.
     */
    @Override
    protected void onStop() {
        // suppressed
    }

}
