package cz.cylelin.aevi.smartpos.ui.dialog;

/**
 * Adds the editor keys to the shared bundle; build is overridden so the chained calls produce the
 * editing fragment.
 */
public class EditTextDialogFragment$Builder extends MessageDialogFragment$Builder {

    public EditTextDialogFragment$Builder setInputType(int inputType) {
        getArguments().putInt("inputType", inputType);
        return this;
    }

    public EditTextDialogFragment$Builder setValue(CharSequence value) {
        getArguments().putCharSequence("value", value);
        return this;
    }

    /**
     * Stores showKeyboard, but the fragment itself never reads this key.
     */
    public EditTextDialogFragment$Builder setShowKeyboard(boolean showKeyboard) {
        getArguments().putBoolean("showKeyboard", showKeyboard);
        return this;
    }

    public EditTextDialogFragment createFragment() {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        // The fragment receives the builder's bundle itself, so later setter calls on this builder
        // also change it.
        fragment.setArguments(getArguments());
        return fragment;
    }

    public EditTextDialogFragment$Builder setInputAlign(int align) {
        getArguments().putInt("inputAlign", align);
        return this;
    }

    public EditTextDialogFragment$Builder setSelectText(boolean b) {
        getArguments().putBoolean("select_text", b);
        return this;
    }

    /**
     * Limits the digits before the decimal point; see QuantityDecimalInputFilter.
     */
    public EditTextDialogFragment$Builder setMaxIntegerDigits(int digits) {
        getArguments().putInt("max_integer_digits", digits);
        return this;
    }

    /**
     * Limits the digits after the decimal point; used together with setMaxIntegerDigits.
     */
    public EditTextDialogFragment$Builder setMaxFractionDigits(int digits) {
        getArguments().putInt("max_fraction_digits", digits);
        return this;
    }

    public EditTextDialogFragment$Builder setMaxLength(int length) {
        getArguments().putInt("max_length", length);
        return this;
    }

    @Override
    public MessageDialogFragment build() {
        return createFragment();
    }
}
