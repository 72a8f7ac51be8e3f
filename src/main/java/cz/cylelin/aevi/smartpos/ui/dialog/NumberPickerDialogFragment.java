/*
 * Hosts a NumberPickerDialog in a support DialogFragment that is configured through a Builder
 * writing into the arguments Bundle. onCreateDialog picks range or item mode depending on whether
 * display items were set. It restores the picker value saved by onSaveInstanceState and registers
 * this fragment as the listener for both buttons. Button clicks reach the hosting activity as
 * DialogButtonRouter action ids, while the chosen number is read separately through getValue.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;

/**
 * Custom number picker dialog.
 */
public class NumberPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, INumberPickerDialog {

    /**
     * Each setter writes one argument key and returns the builder for chaining. build hands this
     * same Bundle to the fragment, so setters called afterwards still change that fragment's
     * arguments, and any options left unset read back as 0 or null.
     */
    public static class Builder {
        private final Bundle arguments = new Bundle();

        public Builder setTitle(CharSequence title) {
            arguments.putCharSequence("title", title);
            return this;
        }

        public Builder setSubHeadline(CharSequence subHeadline) {
            arguments.putCharSequence("subHeadline", subHeadline);
            return this;
        }

        public Builder setBottomMessage(CharSequence bottomMessage) {
            arguments.putCharSequence("bottom_message", bottomMessage);
            return this;
        }

        /**
         * Takes a string resource id. onCreateDialog falls back to R.string.ok when the id is 0.
         */
        public Builder setPositiveText(int resId) {
            arguments.putInt("positive_text", resId);
            return this;
        }

        public Builder setNegativeText(int resId) {
            arguments.putInt("negative_text", resId);
            return this;
        }

        public Builder setCurrent(int current) {
            arguments.putInt("current", current);
            return this;
        }

        /**
         * Non-null items switch the dialog to item mode, where current is an index into this
         * array.
         */
        public Builder setDisplayItems(String[] items) {
            arguments.putStringArray("display_items", items);
            return this;
        }

        public Builder setPositiveAction(int action) {
            arguments.putInt("positive_action", action);
            return this;
        }

        public Builder setNegativeAction(int action) {
            arguments.putInt("negative_action", action);
            return this;
        }

        public NumberPickerDialogFragment build() {
            NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Read only in range mode. Unset keys read as 0.
        int start = args.getInt("min");
        int end = args.getInt("max");
        String[] displayItems = args.getStringArray("display_items");

        int current;
        // On recreation the value saved in onSaveInstanceState takes priority over the configured
        // current. intValue loses nothing here, because the saved value is the picker's
        // whole-number value.
        if (savedInstanceState == null) {
            current = args.getInt("current");
        } else {
            BigDecimal d = (BigDecimal)savedInstanceState.getSerializable("currValue");
            current = d == null ? args.getInt("current") : d.intValue();
        }

        CharSequence subHeadline = args.getCharSequence("subHeadline");
        CharSequence bottomMessage = args.getCharSequence("bottom_message");

        AlertDialog dialog;
        if (displayItems == null)
            dialog = new NumberPickerDialog(getActivity(), start, end, current, subHeadline, bottomMessage);
        else
            dialog = new NumberPickerDialog(getActivity(), current, displayItems, subHeadline, bottomMessage);

        CharSequence title = args.getCharSequence("title");
        if (title != null)
            dialog.setTitle(title);

        // getCharSequence returns null when the key is missing or holds an int, so the id branch
        // runs. With no setPositiveText call the id is 0 and the OK string is used.
        CharSequence positive = args.getCharSequence("positive_text");
        if (positive == null) {
            // the builder stores the button text as a string resource id
            int positiveId = args.getInt("positive_text");
            positive = getString(positiveId != 0 ? positiveId : R.string.ok);
        }

        CharSequence negative = args.getCharSequence("negative_text");
        if (negative == null) {
            int negativeId = args.getInt("negative_text");
            negative = getString(negativeId != 0 ? negativeId : R.string.cancel);
        }

        // Both buttons share this fragment's onClick, which tells them apart by which.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, this);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // When no dialog exists nothing is saved, so a restore falls back to the configured
        // current.
        if (getDialog() != null) {
            // The picker value: the index in item mode, as the restore passes it back.
            BigDecimal currValue = BigDecimal.valueOf(((NumberPickerDialog)getDialog()).picker.getValue());
            outState.putSerializable("currValue", currValue);
        }
    }

    /**
     * Needs a live dialog, since it casts getDialog(). It returns the parsed text, which in item
     * mode is the label rather than the index.
     */
    @Override
    public BigDecimal getValue() {
        return ((NumberPickerDialog)getDialog()).getEnteredValue();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogButtonRouter router = (DialogButtonRouter) getActivity();

        // Any button other than the positive one reports the negative action.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            router.onDialogResult(getArguments().getInt("positive_action"));
        } else {
            router.onDialogResult(getArguments().getInt("negative_action"));
        }
    }
}
