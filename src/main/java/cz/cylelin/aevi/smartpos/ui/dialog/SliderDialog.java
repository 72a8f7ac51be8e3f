/*
 * Shows a slider dialog for picking a decimal value with a seek bar. The crate supplies the title,
 * the label, the upper bound (getSliderPosition) and the step size (getSliderValue). The bar's
 * step count is the bound divided by the step. The initial value is turned into a progress
 * position, and each move turns progress back into a value rounded to two decimals. The current
 * value is kept as a string that getValue returns.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.helper.SliderDialogCrate;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class SliderDialog extends AlertDialog {
    String value;

    public SliderDialog(Context context, float value, final SliderDialogCrate crate) {
        super(context);
        initView(context, value, crate);
    }

    /**
     * Truncates to whole steps, e.g. bound 10 and step 0.3 give 33.333, so the bar gets 33 steps.
     */
    private int computeMaxProgress(int max, double sliderValue) {
        return (int) (max / sliderValue);
    }

    private void initView(Context context, float value, final SliderDialogCrate crate) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_slider, null);
        setView(root);
        final TextView currentValue = (TextView) root.findViewById(R.id.bottom_message); // only sets content, no logic inside
        final TextView valueLabel = (TextView) root.findViewById(R.id.valueLabel);
        // The value is held as a string because getValue hands it to callers, who parse it back.
        this.value = String.valueOf(value);
        currentValue.setText(this.value);
        SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekBar);
        // Must run before setProgress below, because setting the progress uses getMax, which
        // bindCrate sets.
        bindCrate(root, crate, seekBar);
        // this is calculated position from current SettingsHelper.getCameraDelayValue() in interactive logic
        seekBar.setProgress((int) (seekBar.getMax() * value / crate.getSliderPosition()));
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int LABEL_MARGIN_IN_PX = 30;
                float x = event.getX();
                // only move the balloon inside the seek bar
                if (x >= v.getX() + LABEL_MARGIN_IN_PX && x <= v.getX() + v.getWidth() - LABEL_MARGIN_IN_PX -
                                                                valueLabel.getWidth()) {
                    valueLabel.setX(x - valueLabel.getWidth() / 2);
                }
                // Returning false leaves the touch unconsumed, so the seek bar still drags
                // normally.
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress back to a value and rounds it to two decimals, e.g. bound 10,
                // max 30 and progress 7 give 2.333, which becomes 2.33.
                SliderDialog.this.value =
                        String.valueOf(Math.round((double) (crate.getSliderPosition() * progress) / (seekBar.getMax()) *
                                1e2) / 1e2);
                valueLabel.setText(SliderDialog.this.value);
                currentValue.setText(SliderDialog.this.value);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The floating label shows only while the user drags.
                valueLabel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                valueLabel.setVisibility(View.INVISIBLE);

            }
        });

    }

    private void bindCrate(View root, SliderDialogCrate crate, SeekBar seekBar) {
        TextView title = (TextView) root.findViewById(R.id.dialog_title);
        TextView label = (TextView) root.findViewById(R.id.text_delay);
        TextView max = (TextView) root.findViewById(R.id.max_value);
        title.setText(crate.getTitle());
        label.setText(crate.getLabel());
        max.setText(String.valueOf(crate.getSliderPosition()));
        // Sets the step count so that each step of progress equals one slider step.
        seekBar.setMax((int) (computeMaxProgress(crate.getSliderPosition(), crate.getSliderValue())));
    }

    public String getValue() {
        return value;
    }

}
