/*
 * Shows the list for the all tab. getPaymentMethod returns null, where the cash and card fragments
 * return CASH and CARD. Pull-to-refresh is attached once the view exists. A refresh runs a
 * background task that waits one second, then reloads the list on the main thread and clears the
 * refresh indicator.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.util.LogUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TransactionsListAllFragment extends TransactionsListFragment implements
    AdapterView.OnItemClickListener,
    OnRefreshListener {

  static final String TAG = LogUtils.getTag(TransactionsListAllFragment.class);

  @Override
  protected PaymentMethodEnum getPaymentMethod() {
    return null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupPullToRefresh();
  }

  private void setupPullToRefresh() {
    // allChildrenArePullable lets a pull on any child start the refresh; pullToRefreshLayout is
    // inherited and must exist by the time onViewCreated runs.
    ActionBarPullToRefresh.from(getActivity())
        .allChildrenArePullable().listener(this)
        .setup(pullToRefreshLayout);
  }

  @Override
  public void onRefreshStarted(View view) {
    /**
     * Simulate Refresh with a one second sleep
     */
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        try {
          // An interrupted sleep is logged and the task still finishes, so the indicator is
          // cleared either way.
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          LogUtils.errorMessage(TAG, e.getMessage());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Notify PullToRefreshLayout that the refresh has finished
        refreshList();
        pullToRefreshLayout.setRefreshComplete();
      }
    }.execute();
  }
}
