/*
 * Builds a standard alert dialog from options kept in the fragment's arguments Bundle. A chain of
 * static factories each fills in one default and delegates to the next, until createWithOptions
 * writes all six keys. onCreateDialog reads only those keys, so the dialog can be rebuilt from the
 * arguments alone. A button click casts the hosting activity to DialogButtonRouter and passes it
 * the action id stored for that button, where an action id of 0 means the button reports nothing.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A message dialog using the std dialog styling.
 */
public class MessageDialogStdFragment extends DialogFragment {

    /**
     * With positive action 0 the OK button is still shown but only dismisses the dialog, and with
     * negative action 0 no Cancel button is added at all.
     */
    public static MessageDialogStdFragment create(
            CharSequence title,
            CharSequence message,
            int iconId) {
        return createWithPositive(title, message, iconId, 0);
    }

    public static MessageDialogStdFragment createWithPositive(
            CharSequence title,
            CharSequence message,
            int iconId,
            int positive) {
        return createWithActions(title, message, iconId, positive, 0);
    }

    public static MessageDialogStdFragment createWithActions(
            CharSequence title,
            CharSequence message,
            int iconId,
            int positive,
            int negative) {
        return createWithOptions(title, message, iconId, positive, negative, false);
    }

    /**
     * Every factory ends here, so the six argument keys are written in one place. Passing
     * notCancelable as true keeps the back key and outside touches from closing the dialog.
     */
    public static MessageDialogStdFragment createWithOptions(
            CharSequence title,
            CharSequence message,
            int iconId,
            int positive,
            int negative,
            boolean notCancelable) {
        MessageDialogStdFragment frg = new MessageDialogStdFragment();
        Bundle args = new Bundle();

        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putInt("icon", iconId);
        args.putInt("positive_action", positive);
        args.putInt("negative_action", negative);
        args.putBoolean("not_cancelable", notCancelable);

        frg.setArguments(args);
        return frg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        final int positiveAction = getArguments().getInt("positive_action");

        // A null listener still leaves the OK button visible, so with action 0 a click closes the
        // dialog without calling the router.
        DialogInterface.OnClickListener positive = positiveAction == 0 ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ((DialogButtonRouter) getActivity()).onDialogResult(positiveAction);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getCharSequence("message"))
                .setTitle(getArguments().getCharSequence("title"))
                .setIcon(getArguments().getInt("icon"))
                .setPositiveButton(android.R.string.ok, positive);

        final int negativeAction = getArguments()
                .getInt("negative_action");
        // The Cancel button exists only for a nonzero negative action. For example,
        // createWithPositive passes 0, so its dialog shows OK alone.
        if (negativeAction != 0) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((DialogButtonRouter) getActivity()).onDialogResult(negativeAction);
                }
            });
        }

        // Both flags are set because DialogFragment applies its own cancelable flag to the dialog
        // it shows, which would otherwise replace the builder's setting.
        if (getArguments().getBoolean("not_cancelable")) {
            builder.setCancelable(false);
            setCancelable(false);
        }

        return builder.create();
    }
}
