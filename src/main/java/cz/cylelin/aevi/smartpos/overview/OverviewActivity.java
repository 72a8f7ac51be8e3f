/*
 * Hosts OverviewFragment and routes dialog button results back to Handler messages stored under
 * their what code.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.os.Message;
import android.util.SparseArray;

import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;

public class OverviewActivity extends BaseActivity implements DialogButtonRouter {

    private final SparseArray<Message> pendingMessages = new SparseArray<>();

    @Override
    protected Object resolveFragment(Object fragment) {
        return fragment == null ? new OverviewFragment() : fragment;
    }

    @Override
    public void onDialogResult(int id, Object... params) {
        Message msg = pendingMessages.get(id);
        if (msg != null) {
            // A fresh copy with the same target and what is stored first, because the original is
            // handed to its Handler below and must not be reused; this keeps the id registered for
            // the next result.
            dispatchMessage(msg.getTarget().obtainMessage(msg.what));
            msg.obj = params;
            msg.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        pendingMessages.put(msg.what, msg);
    }
}
