package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Zobrazi okno s textem a tlacitkem potvrzeni.
 */
public class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Vytvori novou instanci okna.
     *
     * @param title   nadepis
     * @param message text okna
     * @param icon    ikona okna
     */
    public static MessageDialogFragment newInstance(CharSequence title, CharSequence message, int icon) {

        // Action code 0 means no action: the button is still shown but nothing is routed.
        return newInstanceWithAction(title, message, icon, 0);
    }

    /**
     * Vytvori novou instanci okna.
     *
     * @param title        nadepis
     * @param message      text okna
     * @param icon         ikona okna
     * @param positiveCode id akce po kliknuti na potvrzeni
     */
    public static MessageDialogFragment newInstanceWithAction(CharSequence title, CharSequence message, int icon,
                                                              int positiveCode) {
        return newInstanceWithNegativeAction(title, message, icon, positiveCode, 0);
    }

    /**
     * Vytvori novou instanci okna.
     *
     * @param title        nadepis
     * @param message      text okna
     * @param icon         ikona okna
     * @param positiveCode id akce po kliknuti na potvrzeni
     * @param negativeCode id akce po kliknuti na zruseni
     */
    public static MessageDialogFragment newInstanceWithNegativeAction(CharSequence title, CharSequence message,
                                                                      int icon, int positiveCode, int negativeCode) {

        return newInstanceWithTexts(title, message, icon, positiveCode, negativeCode, android.R.string.ok, android.R.string.cancel);
    }

    /**
     * Vytvori novou instanci okna.
     *
     * @param title        nadepis
     * @param message      text okna
     * @param icon         ikona okna
     * @param positiveCode id akce po kliknuti na potvrzeni
     * @param negativeCode id akce po kliknuti na zruseni
     * @param positive     id resource se zpravou pro potvrzeni
     * @param negative     id resource se zpravou pro zruseni
     */
    public static MessageDialogFragment newInstanceWithTexts(CharSequence title, CharSequence message, int icon,
                                                             int positiveCode, int negativeCode, int positive, int negative) {
        // Neutral action 0 with text 0 means no neutral button.
        return newInstanceWithButtons(title, message, icon, positiveCode, negativeCode, 0, positive, negative, 0);
    }

    /**
     * Vytvori novou instanci okna.
     *
     * @param title                    nadepis
     * @param message                  text okna
     * @param icon                     ikona okna
     * @param positiveCode             id akce po kliknuti na potvrzeni
     * @param negativeCode             id akce po kliknuti na zruseni
     * @param neutralCode              id akce po kliknuti na treti volbu
     * @param positive                 id resource se zpravou pro potvrzeni
     * @param negative                 id resource se zpravou pro zruseni
     * @param neutralResourceStringId StringResource id pro neutralni tlacitko
     */
    public static MessageDialogFragment newInstanceWithButtons(CharSequence title, CharSequence message, int icon,
                                                               int positiveCode, int negativeCode, int neutralCode,
                                                               int positive, int negative, int neutralResourceStringId) {
        return newInstanceCancelable(title, message, icon, positiveCode, negativeCode, neutralCode, positive, negative,
                neutralResourceStringId, false);
    }

    /**
     * Vytvori novou instanci okna.
     *
     * @param title                    nadepis
     * @param message                  text okna
     * @param icon                     ikona okna
     * @param positiveCode             id akce po kliknuti na potvrzeni
     * @param negativeCode             id akce po kliknuti na zruseni
     * @param neutralCode              id akce po kliknuti na treti volbu
     * @param positive                 id resource se zpravou pro potvrzeni
     * @param negative                 id resource se zpravou pro zruseni
     * @param neutralResourceStringId StringResource id pro neutralni tlacitko
     * @param notCancelable            zda nelze okno zavrit bez zvoleni volby
     */
    public static MessageDialogFragment newInstanceCancelable(CharSequence title, CharSequence message, int icon,
                                                              int positiveCode, int negativeCode, int neutralCode,
                                                              int positive, int negative, int neutralResourceStringId, boolean notCancelable) {
        // Builder setCancelable expects the opposite meaning, hence the negation of notCancelable.
        return new MessageDialogFragment$Builder()
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveAction(positiveCode).setPositiveText(positive)
                .setNegativeAction(negativeCode).setNegativeText(negative)
                .setNeutralAction(neutralCode).setNeutralText(neutralResourceStringId)
                .setCancelable(!notCancelable)
                .build();
    }


    /**
     * Vytvori novou instanci okna.
     *
     * @param title         nadepis
     * @param message       text okna
     * @param icon          ikona okna
     * @param positiveCode  id akce po kliknuti na potvrzeni
     * @param negativeCode  id akce po kliknuti na zruseni
     * @param positive      id resource se zpravou pro potvrzeni
     * @param negative      id resource se zpravou pro zruseni
     * @param notCancelable zda nelze okno zavrit bez zvoleni volby
     */
    public static MessageDialogFragment newInstanceWithTextsCancelable(CharSequence title, CharSequence message, int icon,
                                                                       int positiveCode, int negativeCode, int positive, int negative, boolean notCancelable) {
        return newInstanceCancelable(title, message, icon, positiveCode, negativeCode, 0, positive, negative, 0, notCancelable);
    }

    /**
     * Vytvori novou instanci okna.
     *
     * @param title         nadepis
     * @param message       text okna
     * @param icon          ikona okna
     * @param positiveCode  id akce po kliknuti na potvrzeni
     * @param negativeCode  id akce po kliknuti na zruseni
     * @param notCancelable zda nelze okno zavrit bez zvoleni volby
     */
    public static MessageDialogFragment newInstanceWithNegativeActionCancelable(CharSequence title, CharSequence message,
                                                                                int icon, int positiveCode, int negativeCode, boolean notCancelable) {
        return newInstanceWithTextsCancelable(title, message, icon, positiveCode, negativeCode, android.R.string.ok, android.R.string.cancel, notCancelable);
    }

    /**
     * Vytvori novou instanci okna.
     *
     * @param title         nadepis
     * @param message       text okna
     * @param icon          ikona okna
     * @param positiveCode  id akce po kliknuti na potvrzeni
     * @param notCancelable zda nelze okno zavrit bez zvoleni volby
     */
    public static MessageDialogFragment newInstanceWithActionCancelable(CharSequence title, CharSequence message,
                                                                        int icon, int positiveCode, boolean notCancelable) {
        return newInstanceWithNegativeActionCancelable(title, message, icon, positiveCode, 0, notCancelable);
    }

    /**
     * Shows the dialog on behalf of the fragment, which gets the request code with result 2 once
     * the dialog is dismissed.
     */
    public void showForResult(Fragment fragment, int requestCode) {
        setTargetFragment(fragment, requestCode);
        show(fragment.getFragmentManager(), "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getCharSequence("message"))
                .setTitle(getArguments().getCharSequence("title"))
                .setIcon(getArguments().getInt("icon"))
                .setPositiveButton(this.getArguments().getInt("positive_text", android.R.string.ok), this);

        // Negative and neutral buttons appear only when their action code is non-zero; the
        // positive button is always there.
        if (getArguments().getInt("negative_action") != 0) {
            builder.setNegativeButton(getArguments().getInt("negative_text", android.R.string.cancel), this);
        }
        if (getArguments().getInt("neutral_action") != 0) {
            // No default text here, so a non-zero neutral action requires a neutral text resource.
            builder.setNeutralButton(getArguments().getInt("neutral_text"), this);
        }

        // Non-cancelable applies both to the AlertDialog and to the fragment itself, so Back and
        // outside taps do nothing.
        if (getArguments().getBoolean("notCancelable")) {
            builder.setCancelable(false);
            setCancelable(false);

        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int action;

        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                action = getArguments().getInt("neutral_action");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                action = getArguments().getInt("negative_action");
                break;
            case DialogInterface.BUTTON_POSITIVE:
                action = getArguments().getInt("positive_action");
                break;
            default:
                return;
        }
        // Code 0 means nothing is routed; the hosting activity must implement DialogButtonRouter.
        if (action != 0) {
            ((DialogButtonRouter) getActivity()).onDialogResult(action);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After dismissal a result with code 2 and no data is passed to the target fragment when
        // it is present.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), 2, null);
        }
    }

}
