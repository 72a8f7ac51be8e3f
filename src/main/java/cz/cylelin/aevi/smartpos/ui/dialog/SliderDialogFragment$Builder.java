/*
 * Fluent builder that fills an argument bundle with the step, the maximum value, the title and the
 * message. SliderDialogFragment.onCreateDialog reads these under the same keys. build attaches the
 * bundle to a new fragment.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.os.Bundle;

@SuppressWarnings("unused")
public class SliderDialogFragment$Builder {

    private final Bundle arguments = new Bundle();

    public SliderDialogFragment$Builder setStep(double step) {
        // The step becomes the crate's slider value, so it sets the seek bar's resolution.
        arguments.putDouble("step", step);
        return this;
    }

    public SliderDialogFragment$Builder setMaxValue(int maxValue) {
        arguments.putInt("max_value", maxValue);
        return this;
    }

    public SliderDialogFragment$Builder setTitle(CharSequence title) {
        arguments.putCharSequence("title", title);
        return this;
    }

    public SliderDialogFragment build() {
        SliderDialogFragment fragment = new SliderDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public SliderDialogFragment$Builder setMessage(CharSequence message) {
        arguments.putCharSequence("message", message);
        return this;
    }
}
