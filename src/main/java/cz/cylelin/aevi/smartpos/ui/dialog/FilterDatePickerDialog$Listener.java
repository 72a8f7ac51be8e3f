package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Listener pro vyber datumu.
 */
public interface FilterDatePickerDialog$Listener extends DatePickerDialog.OnDateSetListener {

    /**
     * Vymaze zadane datum.
     *
     * @param view datepicker
     */
    void onClear(DatePicker view);

}
