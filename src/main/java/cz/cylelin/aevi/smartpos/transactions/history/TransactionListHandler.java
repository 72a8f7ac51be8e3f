/*
 * Relays handler messages to the transactions list fragment, choosing the fragment call by the
 * message's what code. The fragment is held only through a weak reference, so queued messages do
 * not keep it alive. Once the fragment has been collected, each message is logged and dropped.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;

class TransactionListHandler extends Handler {

    private static final String logTag = LogUtils.getTag(TransactionListHandler.class);

    private WeakReference<TransactionsListFragment> fragmentRef;

    public TransactionListHandler(TransactionsListFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        TransactionsListFragment transactionsListFragment = fragmentRef.get();
        if (transactionsListFragment == null) {
            LogUtils.warn(logTag, "TransactionsListFragment was garbage collected. Cannot process event '" + msg + "'");
            return;
        }
        // message payloads arrive as Object[] with the argument at index 0
        switch (msg.what) {
            case 302:
                Object[] objArr = (Object[]) msg.obj;
                // The unboxed Boolean tells the fragment whether deletion goes on.
                boolean allow = (Boolean) objArr[0];
                transactionsListFragment.continueDeletion(allow);
                break;
            case 301:
                // This code carries no payload, and msg.obj is not read.
                transactionsListFragment.showExportFragment();
                break;
            case 303:
                objArr = (Object[]) msg.obj;
                // The archive Uri is handed to the fragment's e-mail send.
                Uri zipFile = (Uri) objArr[0];
                transactionsListFragment.sendExportEmail(zipFile);
                break;
            // Any other what code is ignored.
            default:
        }
    }
}
