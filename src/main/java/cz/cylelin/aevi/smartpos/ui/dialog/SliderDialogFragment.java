/*
 * Builds a SliderDialog from the fragment arguments and the stored camera delay. When OK is
 * pressed, it writes the chosen value back as the delay.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.ui.helper.SliderDialogCrate;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class SliderDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        long delay;
        SliderDialogCrate crate = new SliderDialogCrate();
        crate.setTitle(arguments.getCharSequence("title"));
        crate.setLabel(arguments.getCharSequence("message"));
        crate.setSliderPosition(arguments.getInt("max_value"));
        crate.setSliderValue(arguments.getDouble("step"));
        // The delay is stored in milliseconds, while the slider works in seconds.
        delay = SettingsHelper.getInstance().getCameraDelayValue();
        // Converts milliseconds to seconds, e.g. 2500 becomes 2.5.
        AlertDialog alertDialog = new SliderDialog(getActivity(), (float) delay / 1000, crate);
        // When the arguments carry no button labels, the buttons fall back to the ok and cancel
        // strings.
        CharSequence positiveText = arguments.getCharSequence("positive_text");
        //noinspection ConstantConditions
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText == null ? getString(R.string.ok) : positiveText,
                this);
        CharSequence cancelButtonText = arguments.getCharSequence("negative_text");
        //noinspection ConstantConditions
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                cancelButtonText == null ? getString(R.string.cancel) : cancelButtonText, this);
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long delay;
        // Only the positive button saves anything, so cancelling keeps the stored delay.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Turns the two-decimal string back into milliseconds, e.g. "2.33" becomes 2330.
                // The long cast truncates any fraction that remains.
                delay = (long) (1000 * Double.parseDouble(((SliderDialog) getDialog()).getValue()));
                SettingsHelper.getInstance().setCameraDelayValue(delay);
                break;
        }
    }

}
