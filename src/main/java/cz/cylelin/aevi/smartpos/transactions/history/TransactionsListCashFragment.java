/*
 * Supplies PaymentMethodEnum.CASH as the payment method the base TransactionsListFragment asks
 * for, and leaves view creation entirely to the base class.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.util.LogUtils;

public class TransactionsListCashFragment extends TransactionsListFragment implements

    AdapterView.OnItemClickListener {

  private static final String TAG = LogUtils.getTag(TransactionsListCashFragment.class);

  @Override
  protected PaymentMethodEnum getPaymentMethod() {
    return PaymentMethodEnum.CASH;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
