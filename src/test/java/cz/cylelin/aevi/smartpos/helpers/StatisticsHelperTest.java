/*
 * Stores a fixed set of transactions through TransactionsProvider and checks the card and cash
 * Statistics that StatisticsHelper collects from them. Time is frozen at NOW with Joda's
 * DateTimeUtils, so the today, last-week and month ranges are predictable. setUp clears both the
 * ORM helper and StatisticsHelper's singleton, so each test reads its own database. tearDown puts
 * the system clock back for other tests.
 */
package cz.cylelin.aevi.smartpos.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.model.Statistics;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sales statistics (as the sales screen collects them) over stored transactions: approved
 * purchases and refunds per range and currency, purchases whose card payment id a reversal carries
 * left out.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsHelperTest {

    /**
     * Wednesday 15 May 2024, 10:00.
     */
    private static final DateTime NOW = new DateTime(2024, 5, 15, 10, 0);

    /**
     * Writes to the same database that the helper, rebuilt after the reset, reads from.
     */
    private TransactionsProvider provider;

    @Before
    public void setUp() throws Exception {
        OpenHelperManager.setHelper(null);
        // the helper is a process-wide singleton holding the provider of an earlier test's database
        Field instance = StatisticsHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The helper's ranges are computed from Joda's clock; without fixing it, the 2024 dates
        // would not fall into today, last week or this month.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        provider = new TransactionsProvider(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Saves one transaction with only the fields the statistics use. cardPaymentId is what ties a
     * reversal to the purchase it reverses.
     */
    private void store(DateTime date, PaymentMethodEnum method, TransactionTypeEnum type, TransactionStatesEnum state,
            String amount, CurrencyEnum currency, String cardPaymentId) {
        Transaction transaction = new Transaction();
        transaction.setDate(date.toDate());
        transaction.setPaymentMethod(method);
        transaction.setTransactionType(type);
        transaction.setState(state);
        transaction.setAmount(new BigDecimal(amount));
        transaction.setCurrencyCode(currency);
        transaction.setPaymentIdCard(cardPaymentId);
        provider.create(transaction);
    }

    @Test
    public void approvedPurchasesAndRefundsAreSummedWithoutReversedPurchases() {
        // One hour before NOW, so still today.
        DateTime today = NOW.minusHours(1);
        PaymentMethodEnum card = PaymentMethodEnum.CARD;
        TransactionStatesEnum approved = TransactionStatesEnum.APPROVED;
        store(today, card, TransactionTypeEnum.PURCHASE, approved, "100.00", CurrencyEnum.CZK, "A");
        store(today, card, TransactionTypeEnum.PURCHASE, approved, "50.00", CurrencyEnum.CZK, "B");
        // A reversal carrying B's card payment id, so the 50.00 purchase B drops out of the
        // purchases.
        store(today, card, TransactionTypeEnum.REVERSE, approved, "50.00", CurrencyEnum.CZK, "B");
        // Declined, so it counts nowhere.
        store(today, card, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.DECLINED, "30.00", CurrencyEnum.CZK, "D");
        store(today, card, TransactionTypeEnum.REFUND, approved, "20.00", CurrencyEnum.CZK, "E");
        // last Sunday evening, later in the day than now
        store(new DateTime(2024, 5, 12, 18, 0), card, TransactionTypeEnum.PURCHASE, approved, "70.00", CurrencyEnum.CZK, "F");
        store(today, PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, approved, "40", CurrencyEnum.CZK, null);
        store(today, PaymentMethodEnum.CASH, TransactionTypeEnum.PURCHASE, approved, "7.50", CurrencyEnum.EUR, null);
        store(today, PaymentMethodEnum.CASH, TransactionTypeEnum.REFUND, approved, "5", CurrencyEnum.CZK, null);

        // Card figures: today only A's 100.00 counts, because B is reversed and D declined, and
        // refund E gives 20.00. Last week holds only F's 70.00, so today's purchases are not in
        // that range. The month counts A and F, which makes 2.
        Statistics cards = StatisticsHelper.getInstance().collectCardStatistics();
        assertEquals(1, cards.countOfApprovedPurchaseIcmpTransactionForToday);
        assertEquals(1, cards.countOfApprovedRefundIcmpTransactionForToday);
        assertEquals(new BigDecimal("100.00"), cards.sumsOfApprovedPurchaseIcmpTransactionsForToday.get(CurrencyEnum.CZK));
        assertEquals(new BigDecimal("20.00"), cards.sumsOfApprovedRefundIcmpTransactionsForToday.get(CurrencyEnum.CZK));
        // Cash in EUR does not reach the card sums. A currency with nothing in it gets no entry,
        // so get returns null rather than zero.
        assertNull(cards.sumsOfApprovedPurchaseIcmpTransactionsForToday.get(CurrencyEnum.EUR));
        assertEquals(1, cards.countOfApprovedPurchaseIcmpTransactionForLastWeek);
        assertEquals(new BigDecimal("70.00"), cards.sumsOfApprovedPurchaseIcmpTransactionsForLastWeek.get(CurrencyEnum.CZK));
        assertEquals(2, cards.countOfApprovedPurchaseIcmpTransactionForMonth);

        Statistics cash = StatisticsHelper.getInstance().collectCashStatistics();
        // Two cash purchases today, one per currency, each summed under its own currency. equals
        // is scale-sensitive, so the sums keep the stored scale: 40, not 40.00.
        assertEquals(2, cash.countOfApprovedPurchaseCashTransactionForToday);
        assertEquals(new BigDecimal("40"), cash.sumsOfApprovedPurchaseCashTransactionsForToday.get(CurrencyEnum.CZK));
        assertEquals(new BigDecimal("7.50"), cash.sumsOfApprovedPurchaseCashTransactionsForToday.get(CurrencyEnum.EUR));
        assertEquals(new BigDecimal("5"), cash.sumsOfApprovedRefundCashTransactionsForToday.get(CurrencyEnum.CZK));
    }
}
