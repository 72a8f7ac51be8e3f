/*
 * Lists only the stored transactions paid by MCM and reuses all the loading, filtering and actions
 * of the base tab.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import cz.cylelin.smartpos.PaymentMethodEnum;

/**
 * The MCM tab of the transactions list.
 */
public class TransactionsListMcmFragment extends TransactionsListFragment {

  @Override
  protected PaymentMethodEnum getPaymentMethod() {
    // Limits this tab to MCM transactions.
    return PaymentMethodEnum.MCM;
  }
}
