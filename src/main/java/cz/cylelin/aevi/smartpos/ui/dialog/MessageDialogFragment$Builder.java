package cz.cylelin.aevi.smartpos.ui.dialog;

import android.os.Bundle;

/**
 * Vytvari nove okno dle zadanych parametru.
 */
@SuppressWarnings("unused")
public class MessageDialogFragment$Builder {

    /**
     * One bundle per builder; build hands this instance over, so reusing the builder changes
     * earlier fragments.
     */
    private final Bundle arguments = new Bundle();

    protected Bundle getArguments() {
        return arguments;
    }

    /**
     * Nastavi nadpis okna.
     */
    public MessageDialogFragment$Builder setTitle(final CharSequence title) {
        arguments.putCharSequence("title", title);
        return this;
    }

    /**
     * Nastavi ikonu okna.
     */
    public MessageDialogFragment$Builder setIcon(final int icon) {
        arguments.putInt("icon", icon);
        return this;
    }

    /**
     * Nastavi zpravu okna.
     */
    public MessageDialogFragment$Builder setMessage(CharSequence message) {
        arguments.putCharSequence("message", message);
        return this;
    }

    /**
     * Nastavi zda je mozne okno zavrit bez akce.
     *
     * @param cancelable false u modalnich dialogu
     */
    public MessageDialogFragment$Builder setCancelable(boolean cancelable) {
        // Stored inverted: the key is read as notCancelable, and when it is missing the dialog is
        // cancelable.
        arguments.putBoolean("notCancelable", !cancelable);
        return this;
    }

    /**
     * Nastavi akci pro potvrzovacii tlacitko okna.
     */
    public MessageDialogFragment$Builder setPositiveAction(int id) {
        // 0 means no routing; any other value is sent to DialogButtonRouter when the button is
        // pressed.
        arguments.putInt("positive_action", id);
        return this;
    }

    /**
     * Nastavi popis potvrzovaciho tlacitka okna.
     */
    public MessageDialogFragment$Builder setPositiveText(int resId) {
        arguments.putInt("positive_text", resId);
        return this;
    }

    /**
     * Nastavi akci pro zrusovaci tlacitko okna.
     */
    public MessageDialogFragment$Builder setNegativeAction(int id) {
        // A non-zero value here is also what makes the negative button appear.
        arguments.putInt("negative_action", id);
        return this;
    }

    /**
     * Nastavi popis zrusovaciho tlacitka okna.
     */
    public MessageDialogFragment$Builder setNegativeText(int resId) {
        arguments.putInt("negative_text", resId);
        return this;
    }

    /**
     * Nastavi akci pro neutralni volbu.
     */
    public MessageDialogFragment$Builder setNeutralAction(int id) {
        // A non-zero value here makes the neutral button appear; set setNeutralText as well.
        arguments.putInt("neutral_action", id);
        return this;
    }

    /**
     * Nastavi popis neutralniho tlacitka.
     */
    public MessageDialogFragment$Builder setNeutralText(int resId) {
        arguments.putInt("neutral_text", resId);
        return this;
    }

    /**
     * Vytvori instanci.
     */
    public MessageDialogFragment build() {
        final MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        messageDialogFragment.setArguments(arguments);
        return messageDialogFragment;
    }

}
