/*
 * Routes export dialog button messages to ExportTransactionsFragment through a weak reference, so
 * a queued message does not keep a destroyed fragment alive; once the fragment is gone, the
 * message is dropped with a warning. Code 1001 starts the export, 1002 cancels or closes it, and
 * 1003 sends the result by e-mail. Other codes are ignored.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.smartpos.util.LogUtils.warn;

import android.os.Handler;
import android.os.Message;

import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;

class ExportHandler extends Handler {

    private static final String TAG = LogUtils.getTag(ExportHandler.class);
    private final WeakReference<ExportTransactionsFragment> fragmentRef;

    public ExportHandler(ExportTransactionsFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        ExportTransactionsFragment fragment = fragmentRef.get();
        if (fragment == null) {
            warn(TAG, "ExportTransactionsFragment was garbage collected. Cannot process incoming message " + msg);
            return;
        }
        switch (msg.what) {
            case 1001:
                fragment.performExport();
                break;
            case 1002:
                fragment.onExportCanceled();
                break;
            case 1003:
                fragment.onSendEmailAction();
                break;
            default:
                break;
        }
    }
}
