/*
 * Persists and queries payment transactions with an ORMLite DAO and derives statistics from them.
 * Simple reads and writes wrap single DAO calls, while paged and filtered queries build SQL
 * through QueryBuilder and Where, mostly ordered by the date column. The statistics methods share
 * queryByFilter and then count or sum in memory, dropping card purchases whose paymentIdCard also
 * appears on a reversal in the same result. Failures are logged and mapped to null, 0 or -1
 * depending on the method, so callers must tell these apart from real results.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.StatisticFilter;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPayment;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of provider for entity class {@link cz.cylelin.aevi.smartpos.model.transaction.Transaction}
 **/
public class TransactionsProvider implements Provider {

    private static final String logTag = LogUtils.getTag(TransactionsProvider.class);
    /**
     * DAO keyed by an Integer id; left unset when the constructor cannot obtain it.
     */
    Dao<Transaction, Integer> transactionDao;

    public TransactionsProvider(Context ctx) {
        try {
            DatabaseHelper dbHelper = new DatabaseManager().getDatabaseHelper(ctx);
            transactionDao = dbHelper.getTransactionDao();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to create TransactionsProvider instance", e);
        }
    }

    public Transaction getById(Integer transactionId) {
        try {
            // queryForId yields null when no row has this id, which is the same value returned
            // after a logged SQLException.
            return transactionDao.queryForId(transactionId);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get Transaction by id from database. transactionId=" + transactionId, e);
        }
        return null;
    }

    public int create(Transaction transaction) {
        try {
            // Returns the count of inserted rows; 0 signals a logged failure.
            return transactionDao.create(transaction);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to create new Transaction in database. transaction=" + transaction, e);
        }
        return 0;
    }

    public int delete(Transaction transaction) {
        try {
            DocumentHeader dh = transaction.getDocumentHeader();
            if (dh != null) {
                // detach items and payments before deleting the document header
                Collection<DocumentItem> items = dh.getItems();
                if (items != null) {
                    items.clear();
                }
                Collection<DocumentPayment> payements = dh.getPayments();
                if (payements != null) {
                    payements.clear();
                }
                // Only when the transaction has a header, that header is removed through a helper
                // built from the application context, not from the constructor's context.
                DatabaseHelper dbHelper = new DatabaseHelper(SmartPosApp.getAppContext());
                dbHelper.getDocumentHeaderDao().delete(dh);
            }

            // If deleting the header throws, this line is skipped and the method returns 0 without
            // deleting the transaction.
            return transactionDao.delete(transaction);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to delete Transaction from database. transaction=" + transaction, e);
        }
        return 0;
    }

    public int update(Transaction transaction) {
        try {
            // Rows are matched by id, so 0 means either that no row matched or that the update
            // failed and was logged.
            return transactionDao.update(transaction);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to update Transaction in database. transaction=" + transaction, e);
        }
        return 0;
    }

    @Override
    public int create(Object item) {
        // Casting rejects any other type with ClassCastException before the typed overload runs.
        return create((Transaction) item);
    }

    @Override
    public int delete(Object item) {
        return delete((Transaction) item);
    }

    public List<Transaction> getAll() {
        try {
            return transactionDao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get all Transactions from database.", e);
        }
        return null;
    }

    /**
     * Pages are ordered newest first, with from as the zero-based offset and count as the page
     * size. For example, from=20 and count=10 return the 21st to 30th most recent transactions.
     * Negative arguments throw instead of returning null.
     */
    public List<Transaction> getPage(long from, long count) {
        if (from < 0 || count < 0) {
            throw new IllegalArgumentException("arguments from and count must be bigger or equal to zero!");
        }
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            query.orderByRaw("date DESC").limit(count).offset(from);
            PreparedQuery<Transaction> pq = query.prepare();
            return transactionDao.query(pq);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get Transactions ordered by date from DB starting on offset " + from +
                ", count=" + count + ".", e);
        }
        return null;
    }

    public List<Transaction> getPageByMethod(long from, long count, PaymentMethodEnum method) {
        if (from < 0 || count < 0) {
            throw new IllegalArgumentException("arguments from and count must be bigger or equal to zero!");
        }
        if (method == null) {
            // call explicitly without specification of payment method
            return getPage(from, count);
        }
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            // Paging works as in getPage, but only one payment method is kept. The condition
            // applies before limit and offset, so pages count only matching rows.
            query.where().eq("paymentMethod", method);
            query.orderByRaw("date DESC").limit(count).offset(from);
            PreparedQuery<Transaction> pq = query.prepare();
            return transactionDao.query(pq);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get Transactions ordered by date from DB starting on offset " + from +
                ", count=" + count + ", paymentMethod=" + method + ".", e);
        }
        return null;
    }

    /**
     * Returns every transaction, newest first, without paging.
     */
    public List<Transaction> getAllByDate() {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            query.orderByRaw("date DESC");
            PreparedQuery<Transaction> pq = query.prepare();
            return transactionDao.query(pq);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get all Transactions ordered by date from DB.", e);
        }
        return null;
    }

    /**
     * Runs a query prepared by the caller, for example one built from queryBuilder below; returns
     * null on SQLException.
     */
    public List<Transaction> query(PreparedQuery<Transaction> query) {
        try {
            return transactionDao.query(query);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Cannot execute prepared query. query="+query, e);
        }

        return null;
    }

    /**
     * Hands the raw builder out so callers can compose their own conditions and run them through
     * query.
     */
    public QueryBuilder<Transaction, Integer> queryBuilder() {
        return transactionDao.queryBuilder();
    }

    public List<Transaction> getMcmReversals() {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            // Selects MCM transactions that carry a paymentId and have the reversal flag set; no
            // ordering is applied.
            query.where().eq("paymentMethod", PaymentMethodEnum.MCM).and().
                isNotNull("paymentId").and().eq("reversal", true);
            PreparedQuery<Transaction> pq = query.prepare();
            return transactionDao.query(pq);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get Transactions for reverse from database", e);
        }
        return null;
    }

    public List<Transaction> getOlderThan(Date date) {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            // lt makes the bound exclusive, so a transaction dated exactly at date is not
            // returned.
            query.where().lt("date", date);
            PreparedQuery<Transaction> pq = query.prepare();
            return transactionDao.query(pq);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Cannot get all transactions older than selected date. date="+date, e);
        }

        return null;
    }

    public long countAll() {
        try {
            return transactionDao.countOf();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Cannot get count of all transactions stored in DB.", e);
        }

        // -1 marks failure, which keeps it distinct from a real count of zero.
        return -1;
    }

    public long countOlderThan(Date date) {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            // setCountOf turns the SELECT into a COUNT, which countOf(pq) expects. The strict
            // less-than bound is the same as in getOlderThan, so the two methods agree.
            query.setCountOf(true);
            query.where().lt("date", date);
            PreparedQuery<Transaction> pq = query.prepare();
            return transactionDao.countOf(pq);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Cannot get count of transactions older than selected date. date="+date, e);
        }

        return -1;
    }

    public Transaction getByMcmPaymentId(Long id) {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            // No ordering is applied, so if several MCM rows share this id, the database's row
            // order decides which one is returned.
            query.where().eq("paymentMethod", PaymentMethodEnum.MCM).
                and().eq("paymentId", id);
            PreparedQuery<Transaction> pq = query.prepare();
            List<Transaction> trans = transactionDao.query(pq);
            if (!trans.isEmpty()) {
                return trans.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get MCM Transaction by id from database. transactionId=" + id, e);
        }
        return null;
    }

    public Transaction getByCardPaymentId(String eftId) {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            query.where().eq("paymentMethod", PaymentMethodEnum.CARD).
                and().eq("paymentIdCard", eftId);
            // Descending date makes the newest transaction win when several card rows share the
            // same paymentIdCard.
            query.orderBy("date", false);
            PreparedQuery<Transaction> pq = query.prepare();
            List<Transaction> trans = transactionDao.query(pq);
            if (!trans.isEmpty()) {
                return trans.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get Transaction matching selected paymentIdCard. eftId=" + eftId, e);
        }
        return null;
    }

    public Transaction getFirstEftAfter(Date date) {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            // Only card purchases that have a paymentIdCard and are dated strictly after date
            // qualify. Ascending order with limit 1 yields the earliest of them, or null if none
            // exist.
            query.where().eq("paymentMethod", PaymentMethodEnum.CARD).
                and().gt("date", date).
                and().isNotNull("paymentIdCard").
                and().eq("transactionType", TransactionTypeEnum.PURCHASE);
            query.orderByRaw("date ASC");
            query.limit(1L);
            PreparedQuery<Transaction> pq = query.prepare();
            List<Transaction> trans = transactionDao.query(pq);
            return trans.isEmpty() ? null : trans.get(0);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get first Eft transaction after selected date from DB. selectedDate=" + date, e);
        }
        return null;
    }

    public long countEft() {
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            // Counts the same kind of rows that getFirstEftAfter searches, but without a date
            // bound; returns -1 on error.
            query.where().eq("paymentMethod", PaymentMethodEnum.CARD).
                and().isNotNull("paymentIdCard").
                and().eq("transactionType", TransactionTypeEnum.PURCHASE);
            query.setCountOf(true);
            return transactionDao.countOf(query.prepare());
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get count of Eft transactions from DB.", e);
        }
        return -1;
    }

    /**
     * Counts the transactions matching the filter's payment method, type, state and date range.
     *
     * @param filter a {@code StatisticFilter} which a <tt>Transaction</tt> must comply to be counted
     * @return the number of matching transactions, or 0 on error
     */
    public long countByFilter(StatisticFilter filter) {
        // Starts at 0, so a caught exception returns 0, unlike countAll, which returns -1.
        long count = 0;
        try {
            QueryBuilder<Transaction, Integer> query = transactionDao.queryBuilder();
            Where<Transaction, Integer> where = query.where();
            // Each optional condition ends with and(), which joins it to the next clause. The
            // mandatory between always closes the chain, so filter fields that are null simply add
            // no constraint. BETWEEN includes both ends, so rows dated exactly dateFrom or dateTo
            // count.
            if (filter.method != null) {
                where.eq("paymentMethod", filter.method).and();
            }
            if (filter.type != null) {
                where.eq("transactionType", filter.type).and();
            }
            if (filter.state != null) {
                where.eq("state", filter.state).and();
            }
            where.between("date", filter.dateFrom, filter.dateTo);
            // Must be set before prepare so that countOf receives a COUNT query.
            query.setCountOf(true);
            // countOf returns the single COUNT value. Any Exception, not only SQLException, is
            // caught below and leaves count at 0.
            count = transactionDao.countOf(query.prepare());
        } catch (Exception e) {
            LogUtils.error(logTag, "Unable to get Transactions matching filter from database. filter=" + filter, e);
        }
        return count;
    }

    /**
     * Counts the purchase transactions matching the given filter. The filter's transaction type
     * is reset to {@code null} before querying.
     * <p/>
     * If any reversal transaction is found among the matching transactions, then purchase
     * transactions that have the same {@code paymentIdCard} won't be counted.
     *
     * @param filter a {@code StatisticFilter} which a <tt>Transaction</tt> must comply to be counted
     * @return the number of purchase transactions that were not reverted
     */
    public long countPurchases(StatisticFilter filter) {
        // Clearing the type lets the query return reversals as well as purchases, which the loops
        // below need in order to pair them.
        filter.type = null;
        List<Transaction> trans = queryByFilter(filter);
        long purchaseTrans = 0;
        // at first find all payment ID card of transactions made within
        // given period that were reverted
        Set<String> revertedCards = new HashSet<>();
        // A null result from a failed query and an empty result both give 0.
        if (trans != null && !trans.isEmpty()) {
            for (Transaction t : trans) {
                if (t.getTransactionType() == TransactionTypeEnum.REVERSE && t.getPaymentIdCard() != null) {
                    revertedCards.add(t.getPaymentIdCard());
                }
            }
            // calculate the total number of purchases that were not reverted
            for (Transaction t : trans) {
                if (t.getTransactionType() == TransactionTypeEnum.PURCHASE) {
                    // purchase is counted only if there is no reverted purchase with same payment ID card
                    if (t.getPaymentIdCard() == null || !revertedCards.contains(t.getPaymentIdCard())) {
                        purchaseTrans++;
                    }
                }
            }
        }
        return purchaseTrans;
    }

    /**
     * Sums the amounts of transactions matching the given filter, depending on its transaction type.
     * <p/>
     * For {@link cz.cylelin.smartpos.TransactionTypeEnum#PURCHASE} the filter's type is reset to {@code null}
     * and only purchases which were not reverted are summed. For
     * {@link cz.cylelin.smartpos.TransactionTypeEnum#REFUND} all matching refunds are summed.
     * Any other type gives zero.
     *
     * @param filter a {@code StatisticFilter} which a <tt>Transaction</tt> must comply to be summed
     * @return the sum of amounts of the matching transactions
     */
    public BigDecimal sumAmount(StatisticFilter filter) {
        BigDecimal sum = BigDecimal.ZERO;
        // filter.type must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (filter.type) {
            case REFUND: {
                // The filter still selects REFUND here, so every returned row is a refund and is
                // summed without any reversal check.
                List<Transaction> trans = queryByFilter(filter);
                for (Transaction t : trans) {
                    sum = sum.add(t.getAmount());
                }
                break;
            }
            case PURCHASE:
                // Reset so that reversals come back in the same query and can cancel matching
                // purchases; this also changes the caller's filter.
                filter.type = null;
                List<Transaction> trans = queryByFilter(filter);
                // at first find all transactions that were reverted
                Set<String> revertedCards = new HashSet<String>();
                if (trans != null && !trans.isEmpty()) {
                    for (Transaction t : trans) {
                        if (t.getTransactionType() == TransactionTypeEnum.REVERSE && t.getPaymentIdCard() != null) {
                            revertedCards.add(t.getPaymentIdCard());
                        }
                    }
                    // calculate the total of purchases that were not reverted
                    for (Transaction t : trans) {
                        if (t.getTransactionType() == TransactionTypeEnum.PURCHASE) {
                            // amount is added only if there is no reverted purchase with same payment ID card
                            if (t.getPaymentIdCard() == null || !revertedCards.contains(t.getPaymentIdCard())) {
                                // For example, a purchase of 100.00 with card A, a purchase of
                                // 50.00 without a card and a reversal with card A give a sum of
                                // 50.00.
                                sum = sum.add(t.getAmount());
                            }
                        }
                    }
                }
                // there are no transactions, that means that for this time period the
                // total is equal zero
                else {
                    return BigDecimal.ZERO;
                }
            // PURCHASE falls through to here and breaks, returning the accumulated sum; any other
            // type leaves sum at zero.
            default:
                break;
        }
        return sum;
    }

    /**
     * Returns the transactions matching the filter's payment method, type, state, currency and date range.
     *
     * @param filter a {@code StatisticFilter} which a <tt>Transaction</tt> must comply to be returned
     * @return the matching transactions, or {@code null} on error
     */
    public List<Transaction> queryByFilter(StatisticFilter filter) {
        try {
            // Clauses are chained as in countByFilter, plus an optional currencyCode condition;
            // the inclusive date range is always applied.
            QueryBuilder<Transaction, Integer> transQb = transactionDao.queryBuilder();
            Where<Transaction, Integer> where = transQb.where();
            if (filter.method != null) {
                where.eq("paymentMethod", filter.method).and();
            }
            if (filter.type != null) {
                where.eq("transactionType", filter.type).and();
            }
            if (filter.state != null) {
                where.eq("state", filter.state).and();
            }
            if (filter.currency != null) {
                where.eq("currencyCode", filter.currency).and();
            }
            where.between("date", filter.dateFrom, filter.dateTo);
            // Runs the builder through the DAO it came from and returns all matching rows in
            // database order.
            return transQb.query();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to sum MCM Transactions matching filter from database. filter=" + filter, e);
        }
        return null;
    }
}
