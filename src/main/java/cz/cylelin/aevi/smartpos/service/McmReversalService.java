/*
 * Reverses MCM payments that have waited longer than a configured timeout. Each start command
 * scans the reversal list the provider returns and posts a reverse request on the shared bus for
 * every transaction old enough. The reply arrives later as a bus event, and a successful one marks
 * the transaction declined and clears its reversal flag before saving it. Replies are only handled
 * between bus registration in onCreate and removal in onDestroy.
 */
package cz.cylelin.aevi.smartpos.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionReverseRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionReverseResponse;
import cz.cylelin.smartpos.bus.event.mcmobile.ResponseStatus;
import cz.cylelin.smartpos.helper.McmSettings;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Service for processing payment reversals
 */
public class McmReversalService extends Service {

    private static final String logTag = LogUtils.getTag(McmReversalService.class);

    private TransactionsProvider transactionsProvider;


    //**********************************************************************************************
    // android

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it is driven only by start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before registering because the response handler reads it.
		transactionsProvider = new TransactionsProvider(getApplicationContext());
		SmartPosBus.getBus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SmartPosBus.getBus().unregister(this);
	}

    //**********************************************************************************************
    //  event callbacks


    @Subscribe
    public void onMcmTransactionReverseResponse(McmTransactionReverseResponse response) {
        // A refused reversal leaves the transaction waiting, so the next alarm tries again.
        if (response.status != ResponseStatus.SUCCESS) {
            return;
        }
        // The response's transactionId is used as the MCM payment id, the same value that was sent
        // in the request.
        Transaction t = transactionsProvider.getByMcmPaymentId(response.transactionId);
        t.setState(TransactionStatesEnum.DECLINED);
        t.setReversal(false);
        transactionsProvider.update(t);
        LogUtils.info(logTag, "Reverse done successfully for transaction " + t);
    }

    //**********************************************************************************************
    //  functions


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<Transaction> transactions = transactionsProvider.getMcmReversals();
        // A null list just skips the scan.
        if (null != transactions) {
            final Calendar now = Calendar.getInstance();
            for (Transaction t : transactions) {
                Calendar tTime = Calendar.getInstance();
                tTime.setTime(t.getDate());
                // The due time is the transaction date plus the timeout; with 60000 ms, a
                // transaction dated 10:00:00 is requested on the first start after 10:01:00.
                tTime.add(Calendar.MILLISECOND, McmSettings.getInstance().getReversalTimeoutMillis(this));
                if (tTime.before(now)) {
                    LogUtils.info(logTag, "Processing reverse of transaction " + t);
                    // Any transaction still listed on a later start gets another request.
                    SmartPosBus.getBus().post(new McmTransactionReverseRequest(t.getPaymentId()));
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
