/*
 * Adds the edit-field options (input type, initial value, keyboard flag, alignment, select-all) to
 * the same argument bundle as the message options. Both build and createFragment produce an
 * EditTextDialogFragment, so every setter inherited from MessageDialogFragment$Builder still
 * applies.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

public class EditTextDialogFragment$Builder extends MessageDialogFragment$Builder {

    public EditTextDialogFragment$Builder setInputType(int inputType) {
        getArguments().putInt("inputType", inputType);
        return this;
    }

    public EditTextDialogFragment$Builder setValue(CharSequence value) {
        getArguments().putCharSequence("value", value);
        return this;
    }

    public EditTextDialogFragment$Builder setShowKeyboard(boolean showKeyboard) {
        getArguments().putBoolean("showKeyboard", showKeyboard);
        return this;
    }

    public EditTextDialogFragment createFragment() {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        // The fragment receives the builder's bundle, so the title, message and button settings
        // made through the superclass setters carry over.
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

    @Override
    public MessageDialogFragment build() {
        return createFragment();
    }
}
