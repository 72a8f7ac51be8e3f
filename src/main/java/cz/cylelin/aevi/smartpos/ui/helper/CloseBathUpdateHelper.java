/*
 * Decides what to do about a terminal update when a batch is closed, and builds the dialog that
 * asks the user about it.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.content.res.Resources;
import android.support.v4.app.DialogFragment;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.util.EFTUpdateUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class CloseBathUpdateHelper {

    /**
     * The buttons offer closing now or not now. requestCode and resultCode pass through, so the
     * caller can tell which dialog answered.
     */
    public static DialogFragment createCloseBatchDialog(Resources res, final int requestCode, int resultCode) {
        return MessageDialogFragment.newInstanceWithTexts(res.getString(R.string.update),
                res.getString(R.string.terminal_update_close_batch),
                R.drawable.ic_question_mark_48_black,
                requestCode,
                resultCode,
                R.string.terminal_update_close_batch_now, R.string.terminal_update_close_batch_not_now);
    }

    /**
     * If this card insert action was already updated today, the result is NOTHING. Otherwise the
     * close-batch update setting gives UPDATE when on and ASK when off.
     */
    public static UpdateAction getUpdateAction(String cardInsertAction) {
        UpdateAction action;
        if (EFTUpdateUtils.getInstance().isUpdatedToday(cardInsertAction)) {
            action = UpdateAction.NOTHING;
        } else {
            action = isUpdateAllowed() ? UpdateAction.UPDATE : UpdateAction.ASK;
        }
        return action;
    }

    public static boolean isUpdateAllowed() {
        return SettingsHelper.getInstance().isCloseBatchTerminalUpdate();
    }

    public enum UpdateAction {
        ASK, UPDATE, NOTHING
    }

}
