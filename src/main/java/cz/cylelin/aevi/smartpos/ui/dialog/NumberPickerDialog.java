/*
 * Wraps a NumberPicker in an AlertDialog whose content view is inflated from a layout. The picker
 * runs either in a numeric range mode or in an item mode, where its values are indices into a
 * label array. Both constructors call setupViews first, because that is where the picker field
 * gets assigned; only then do they set bounds and the starting value. Extra up and down arrow
 * views step the value by one, and getEnteredValue parses the picker's inner text field as a
 * decimal.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;

class NumberPickerDialog extends AlertDialog {

    /**
     * Assigned in setupViews. NumberPickerDialogFragment also reads it directly to save the
     * current value.
     */
    NumberPicker picker;

    public NumberPickerDialog(Context context, int min, int max, int current, CharSequence subHeadline, CharSequence bottomMessage) {
        super(context);

        setupRange(min, max, current, subHeadline, bottomMessage);
    }

    public NumberPickerDialog(Context context, int current, String[] items, CharSequence subHeadline, CharSequence bottomMessage) {
        super(context);

        setupItems(current, items, subHeadline, bottomMessage);
    }

    /**
     * The order is required: picker stays null until setupViews runs. The bounds are set before
     * the value so that setValue is applied within the new range rather than the picker's
     * defaults.
     */
    private void setupRange(int min, int max, int current, CharSequence subHeadline, CharSequence bottomMessage) {

        setupViews(subHeadline, bottomMessage);

        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(current);
    }

    private void setupItems(int current, String[] items, CharSequence subHeadline, CharSequence bottomMessage) {

        setupViews(subHeadline, bottomMessage);

        // In item mode value i shows items[i]; for example three items give the range 0..2. Here
        // current is an index, not a label.
        picker.setMinValue(0);
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        picker.setValue(current);
    }

    private void setupViews(CharSequence subHeadline, CharSequence bottomMessage) {
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_number_picker, null);
        setView(view);

        picker = (NumberPicker)view.findViewById(R.id.numberPicker);

        // keep the picker's inner views from taking focus
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        TextView subHeadlineView = (TextView)view.findViewById(R.id.dialog_title);
        subHeadlineView.setText(subHeadline);

        TextView bottomMessageView = (TextView)view.findViewById(R.id.bottom_message);
        bottomMessageView.setText(bottomMessage);

        View.OnClickListener arrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The down arrow adds one and the up arrow subtracts one, so a value of 5 becomes
                // 6 on arrow_down.
                picker.setValue(picker.getValue() + (v.getId() == R.id.arrow_down ? +1 : -1));
            }
        };

        view.findViewById(R.id.arrow_up).setOnClickListener(arrowClickListener);
        view.findViewById(R.id.arrow_down).setOnClickListener(arrowClickListener);
    }

    /**
     * Parses the text of the picker's first EditText child. In item mode that text is the
     * displayed label, and BigDecimal throws NumberFormatException when it is not a number.
     * Returns null when no EditText child is found.
     */
    public BigDecimal getEnteredValue() {
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                EditText et = (EditText) picker.getChildAt(i);
                return new BigDecimal(String.valueOf(et.getText()));
            }
        }
        return null;
    }
}
