/*
 * Callback that receives the filter model after each change the model reports.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

public interface TransactionsListFilterModel$OnModelChangedListener {
        void onModelChanged(TransactionsListFilterModel model);
    }
