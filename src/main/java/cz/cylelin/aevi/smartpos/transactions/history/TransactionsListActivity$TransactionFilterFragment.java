/*
 * Contract through which each tab's list fragment receives the current filter model.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

public interface TransactionsListActivity$TransactionFilterFragment {
    void applyFilter(TransactionsListFilterModel filterModel);
}
