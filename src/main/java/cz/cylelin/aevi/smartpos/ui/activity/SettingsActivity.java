/*
 * Fragments register one Message per code through dispatchMessage. A dialog result with that code
 * fills obj with the parameters and sends the message to its target, after a fresh message with
 * the same code has been registered, so every code can answer repeatedly.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.os.Message;
import android.util.SparseArray;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsFragment;

/**
 * General settings screen. It shows the SettingsFragment, which reads the extra
 * START_ACCOUNT_BLOCK_TASK from this activity's intent, and routes the dialog results the fragment
 * registers (contact chosen, bug report described).
 */
public class SettingsActivity extends BaseActivity implements DialogButtonRouter {

    /**
     * Messages waiting for a dialog result, keyed by Message.what.
     */
    private SparseArray<Message> pendingMessages = new SparseArray<>(5);

    @Override
    protected Object resolveFragment(Object currentFragment) {
        // A settings fragment restored after recreation is kept.
        if (currentFragment instanceof SettingsFragment) {
            return currentFragment;
        }
        // Any other restored fragment, or none at all, is replaced by a new SettingsFragment.
        return new SettingsFragment();
    }

    @Override
    public void onDialogResult(int what, Object... params) {
        // Codes never registered are dropped without error.
        Message msg = pendingMessages.get(what);
        if (msg != null) {
            // A sent message cannot be reused, so a fresh one keeps the route open; the handler gets
            // all result values as msg.obj.
            dispatchMessage(msg.getTarget().obtainMessage(msg.what));
            msg.obj = params;
            msg.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // The latest registration for a code wins.
        pendingMessages.put(message.what, message);
    }
}
