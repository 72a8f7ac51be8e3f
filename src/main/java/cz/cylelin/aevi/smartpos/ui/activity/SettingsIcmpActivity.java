/*
 * Shows SettingsIcmpFragment and carries dialog answers back to it. The fragment registers handler
 * messages 1 to 7 through dispatchMessage, and onDialogResult sends the registered message for a
 * code with the answer's parameters in obj.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.os.Message;
import android.util.SparseArray;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsIcmpFragment;

/**
 * Payment terminal settings and activation.
 */
public class SettingsIcmpActivity extends BaseActivity implements DialogButtonRouter {

    /**
     * Messages waiting for a dialog answer, keyed by Message.what, which is the dialog's action code.
     */
    private final SparseArray<Message> pendingMessages = new SparseArray<>();

    @Override
    protected Object resolveFragment(Object currentFragment) {
        // A fragment of any type kept across recreation is reused; only its absence creates a new
        // one.
        return currentFragment == null ? new SettingsIcmpFragment() : currentFragment;
    }

    @Override
    public void onDialogResult(int what, Object... params) {
        // Codes never registered are ignored.
        Message message = pendingMessages.get(what);
        if (message != null) {
            // a sent Message is recycled, so a copy is kept for the next answer with this code
            dispatchMessage(Message.obtain(message.getTarget(), message.what));
            message.obj = params;
            message.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // A new message for a code replaces the previous one.
        pendingMessages.put(message.what, message);
    }
}
