/*
 * Turns a transaction filter model and an optional payment method into an ORMLite query over
 * transactions, ordered newest first. Each active filter adds one AND-joined condition. The
 * constructor finishes the query and caches its SQL string; prepareRange then pages it with offset
 * and limit. equals and hashCode compare builders only by that cached string, so two builders with
 * the same conditions count as equal.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.cylelin.aevi.smartpos.helpers.FilterHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.smartpos.PaymentMethodEnum;

import java.sql.SQLException;

/**
 * Build filter query for filtering transactions according to filter model without loading filtered data to memory.
 */
public class TransactionsFilterQueryBuilder {

    /**
     * The caller's builder, changed in place; each prepareRange call sets offset and limit on it
     * and reuses the same where clause.
     */
    private final QueryBuilder<Transaction, Integer> queryBuilder;

    /** Cache of the string representation for faster comparison of two instances. */
    private final String statementString;

    /**
     * Conditions are added in a fixed order: type, state, date range, variable-symbol substring,
     * amount range, payment method. For example, amountFrom 10 and amountTo 20 add "cast(amount as
     * real) >= cast(10 as real) and cast(amount as real) <= cast(20 as real)".
     */
    public TransactionsFilterQueryBuilder(QueryBuilder<Transaction, Integer> transactionsQueryBuilder, TransactionsListFilterModel filter,
            PaymentMethodEnum paymentMethod) throws SQLException {
        Where<Transaction, Integer> where = transactionsQueryBuilder.where();
        if (filter.hasType()) {
            andWhere(where).eq("transactionType", filter.getType());
        }
        if (filter.hasState()) {
            andWhere(where).eq("state", filter.getState());
        }
        // Both date bounds give a between clause, and a single bound gives ge or le; toDate is
        // passed true for the lower bound and false for the upper.
        if (filter.getFromDate().isEnabled() && filter.getToDate().isEnabled()) {
            andWhere(where).between("date", FilterHelper.toDate(filter.getFromDate(), true), FilterHelper.toDate(filter.getToDate(), false));
        } else if (filter.getFromDate().isEnabled()) {
            andWhere(where).ge("date", FilterHelper.toDate(filter.getFromDate(), true));
        } else if (filter.getToDate().isEnabled()) {
            andWhere(where).le("date", FilterHelper.toDate(filter.getToDate(), false));
        }
        if (filter.hasSearchText()) {
            // Wildcards on both sides match the search text anywhere in the variable symbol.
            andWhere(where).like("variableSymbol", "%" + filter.getSearchText() + "%");
        }
        if (filter.hasAmountFrom() && filter.hasAmountTo()) {
            // compare amounts numerically
            andWhere(where).raw("cast(amount as real) >= cast(" + filter.getAmountFrom().toString()
                    + " as real) and cast(amount as real) <= cast(" + filter.getAmountTo().toString() + " as real)");
        } else if (filter.hasAmountFrom()) {
            andWhere(where).raw("cast(amount as real) >= cast(" + filter.getAmountFrom().toString() + " as real)");
        } else if (filter.hasAmountTo()) {
            andWhere(where).raw("cast(amount as real) <= cast(" + filter.getAmountTo().toString() + " as real)");
        }
        if (paymentMethod != null) {
            andWhere(where).eq("paymentMethod", paymentMethod);
        }

        transactionsQueryBuilder.orderByRaw("date DESC");

        queryBuilder = transactionsQueryBuilder;
        // Taken after the ordering is added, so the cached string covers the conditions and the
        // ordering but not the later offset or limit.
        statementString = queryBuilder.prepareStatementString();
    }

    /**
     * Lets every filter call the same helper. For the first condition and() throws, and the where
     * is returned unchanged; for later conditions and() joins the new one to the previous clause.
     */
    private Where<Transaction, Integer> andWhere(Where<Transaction, Integer> where) {
        try {
            return where.and();
        } catch (IllegalStateException e) {
            // no preceding clause to join with
        }
        return where;
    }

    /**
     * Prepares filtered query for range.
     * @param offset of the range
     * @param limit of the range (number of transactions)
     * @return prepared query for the range
     * @throws SQLException
     */
    public PreparedQuery<Transaction> prepareRange(long offset, long limit) throws SQLException {
        // Example: offset 40 and limit 20 select the 41st to 60th transactions in date-descending
        // order.
        return queryBuilder.offset(Long.valueOf(offset)).limit(Long.valueOf(limit)).prepare();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransactionsFilterQueryBuilder that = (TransactionsFilterQueryBuilder) o;
        // Two null strings count as equal; otherwise the strings are compared by content.
        if (statementString == null) {
            if (that.statementString != null) {
                result = false;
            }
        } else {
            result = statementString.equals(that.statementString);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both rely only on statementString.
        return statementString == null ? 0 : statementString.hashCode();
    }
}
