/*
 * Turns dialog button messages into calls on DeleteTransactionsFragment, holding the fragment only
 * weakly so a pending message does not keep it alive. The fixed codes match those the fragment
 * passes to its confirm and type chooser dialogs. One extra code, chosen by the caller, signals
 * that the backup step has ended.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.smartpos.util.LogUtils.info;
import static cz.cylelin.smartpos.util.LogUtils.warn;

import android.os.Handler;
import android.os.Message;

import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;

class DeleteHandler extends Handler {

    private static final String TAG = LogUtils.getTag(DeleteHandler.class);
    private final WeakReference<DeleteTransactionsFragment> fragmentRef;
    private final int continueAction;

    public DeleteHandler(DeleteTransactionsFragment fragment, int continueAction) {
        fragmentRef = new WeakReference<>(fragment);
        this.continueAction = continueAction;
    }

    @Override
    public void handleMessage(Message msg) {
        DeleteTransactionsFragment fragment = fragmentRef.get();
        if (fragment == null) {
            warn(TAG, "DeleteTransactionsFragment was garbage collected. Cannot process incoming message " + msg);
            return;
        }
        switch (msg.what) {
            case 105:
                info(TAG, "Doing deletion without backup");
                fragment.askWhatToDelete();
                break;
            case 104:
                fragment.doBackup();
                break;
            case 100:
                fragment.onDeleteCancelled();
                break;
            case 106:
                // Code 106 carries an Object[] whose first element is the chosen
                // TransactionDeleteType.
                TransactionDeleteType deleteType = (TransactionDeleteType) ((Object[]) msg.obj)[0];
                fragment.deleteItemsOfType(deleteType);
                break;
            default:
                // The continue code is tested only here, so a value equal to 100, 104, 105 or 106
                // is taken by the fixed case instead. Its obj must be an Object[] starting with a
                // Boolean.
                if (continueAction == msg.what) {
                    boolean deletionHasBeenStarted = ((Boolean) ((Object[]) msg.obj)[0]).booleanValue();
                    fragment.onContinueAfterBackup(deletionHasBeenStarted);
                }
                break;
        }
    }
}
