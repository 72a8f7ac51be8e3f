/*
 * Checks two timing rules behind the dashboard. The first is when a close batch is due, judged
 * from stored card purchases against the last close batch date. The second is whether a recorded
 * terminal update counts for a given terminal. Purchases are written through TransactionsProvider,
 * each dated back by a chosen age.
 */
package cz.cylelin.aevi.smartpos.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the dashboard asks for a close batch and a terminal update.
 */
@RunWith(RobolectricTestRunner.class)
public class EFTDueTest {

    private static void storeCardPurchase(long age) {
        Transaction transaction = new Transaction();
        transaction.setDate(new Date(System.currentTimeMillis() - age));
        transaction.setPaymentMethod(PaymentMethodEnum.CARD);
        transaction.setTransactionType(TransactionTypeEnum.PURCHASE);
        // The age also serves as the card payment id, so each stored purchase gets a distinct one.
        transaction.setPaymentIdCard(String.valueOf(age));
        new TransactionsProvider(RuntimeEnvironment.getApplication()).create(transaction);
    }

    @Test
    public void closeBatchIsDueWhenTheFirstCardPurchaseSinceTheLastOneIsOlderThanTheInterval() {
        OpenHelperManager.setHelper(null);
        EFTCloseBatchUtils closeBatch = EFTCloseBatchUtils.getInstance();
        // the interval is 24 hours
        storeCardPurchase(23 * DateUtils.HOUR_IN_MILLIS);
        // The only purchase so far is 23 hours old, which is under the 24-hour interval.
        assertFalse(closeBatch.needsCloseBatchNow());
        storeCardPurchase(25 * DateUtils.HOUR_IN_MILLIS);
        // Adding a purchase that is 25 hours old makes the earliest card purchase older than the
        // interval.
        assertTrue(closeBatch.needsCloseBatchNow());
        closeBatch.setLastCloseBatchDate();
        // Setting the last close batch date to now leaves no purchase after it, so nothing is due.
        assertFalse(closeBatch.needsCloseBatchNow());
    }

    @Test
    public void updateHoldsForTheUpdatedTerminalOnly() {
        EFTUpdateUtils updates = EFTUpdateUtils.getInstance();
        assertFalse(updates.isUpdateValid("00:11:22:33:44:55"));
        updates.setLastUpdate("00:11:22:33:44:55");
        assertTrue(updates.isUpdateValid("00:11:22:33:44:55"));
        assertTrue(updates.isUpdatedToday("00:11:22:33:44:55"));
        // Updates are recorded per terminal id, so a different id is not covered by the one just
        // set.
        assertFalse(updates.isUpdatedToday("66:77:88:99:AA:BB"));
    }
}
