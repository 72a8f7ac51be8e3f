/*
 * Each tab subclass supplies a payment method. The base class keeps one growing list for
 * TransactionsListAdapter and appends pages of PAGE_SIZE from TransactionsProvider. Without a
 * filter it pages by method; applyFilter switches to a TransactionsFilterQueryBuilder and reloads
 * from the start. Scrolling to the end fetches the next page until a short page marks the end.
 * Delete and export run as fragments whose dialog results come back through the activity's
 * DialogButtonRouter to TransactionListHandler, which calls showExportFragment, continueDeletion
 * and sendExportEmail.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cz.cylelin.aevi.smartpos.adapter.TransactionsListAdapter;
import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.util.EmailSender;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * One tab of the transactions list: the stored transactions of the tab's payment method (all methods
 * when it is null), newest first, narrowed by the filter and loaded page by page while the list is
 * scrolled. Opens the detail of a tapped transaction and runs the delete and export actions of the
 * menu.
 */
public abstract class TransactionsListFragment extends Fragment implements TransactionsListActivity$TransactionFilterFragment,
    AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

  private static final String TAG = LogUtils.getTag(TransactionsListFragment.class);

  /**
   * For example, a method with 45 transactions loads pages of 20, 20 and 5, and the short last
   * page sets allLoaded.
   */
  private static final int PAGE_SIZE = 20;

  /**
   * Dialog actions routed to TransactionListHandler: the delete flow asks for a backup, the backup
   * is done, the export is to be sent by e-mail.
   */
  private static final int BACKUP_BEFORE_DELETE_ACTION = 301;
  private static final int BACKUP_DONE_ACTION = 302;
  private static final int SEND_EXPORT_ACTION = 303;

  /**
   * Action of DeleteTransactionsFragment that continues the deletion after the backup.
   */
  private static final int CONTINUE_DELETION_ACTION = 304;

  protected PullToRefreshLayout pullToRefreshLayout;

  /**
   * Every page loaded so far; its size is the offset of the next page.
   */
  private final List<Transaction> transactions = new ArrayList<>();

  private TransactionsListAdapter adapter;

  private TransactionsProvider provider;

  /**
   * Null while no filter is set.
   */
  private TransactionsFilterQueryBuilder queryBuilder;

  /**
   * Set once a page comes back short or fails, which stops onScroll from asking for more.
   */
  private boolean allLoaded;

  private TransactionListHandler handler;

  protected abstract PaymentMethodEnum getPaymentMethod();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    provider = new TransactionsProvider(getActivity().getApplicationContext());
    // Created once per fragment instance; registerActions hands its messages to the activity.
    handler = new TransactionListHandler(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_transactions_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
    ListView listView = (ListView) view.findViewById(R.id.list_transactions);
    listView.setEmptyView(view.findViewById(R.id.text_no_transactions));
    adapter = new TransactionsListAdapter(getActivity(), transactions);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    listView.setOnScrollListener(this);
    // Loads the first page again each time the view is created, since refreshList clears the list
    // first.
    refreshList();
  }

  /**
   * Loads the list again from its first page.
   */
  public void refreshList() {
    transactions.clear();
    allLoaded = false;
    loadNextPage();
  }

  private void loadNextPage() {
    // The offset is the number of rows already loaded, so the third page asks for offset 40, count
    // 20.
    List<Transaction> page = loadTransactions(transactions.size(), PAGE_SIZE);
    // A failed query counts as the end, so a failing filter stops paging instead of retrying on
    // every scroll.
    allLoaded = page == null || page.size() < PAGE_SIZE;
    if (page != null) {
      transactions.addAll(page);
    }
    // The adapter is null before onViewCreated, for example when applyFilter runs first.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Without a filter the provider pages over the tab's payment method; a filter's query takes the
   * range itself.
   */
  private List<Transaction> loadTransactions(long offset, long count) {
    if (queryBuilder == null) {
      return provider.getPageByMethod(offset, count, getPaymentMethod());
    }
    try {
      return provider.query(queryBuilder.prepareRange(offset, count));
    } catch (SQLException e) {
      LogUtils.error(TAG, "Cannot prepare the filtered query of transactions", e);
      return null;
    }
  }

  @Override
  public void applyFilter(TransactionsListFilterModel filterModel) {
    // Cleared first, so a filter whose query cannot be built falls back to the unfiltered tab.
    queryBuilder = null;
    if (filterModel.hasFilters()) {
      try {
        queryBuilder = new TransactionsFilterQueryBuilder(provider.queryBuilder(), filterModel, getPaymentMethod());
      } catch (SQLException e) {
        LogUtils.error(TAG, "Cannot build the query of filter", e);
      }
    }
    // Loaded again even when the statement is the same: the dates of the range are arguments of
    // the statement, so two ranges give the same statement.
    refreshList();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Loads the next page when the last row is visible. An empty list is skipped, because its end
    // always counts as visible.
    if (!allLoaded && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
      loadNextPage();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    startActivity(TransactionDetailsActivity.createIntent(getActivity(), adapter.getItem(position)));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_delete:
        startDeletion();
        return true;
      case R.id.action_backup:
        // Registered before the fragment is shown, so its dialog buttons find their messages.
        registerActions();
        // Long.MAX_VALUE as the count loads every transaction of the current view, filtered or
        // not, for the export.
        showControllerFragment(ExportTransactionsFragment.newInstance(loadTransactions(0, Long.MAX_VALUE), SEND_EXPORT_ACTION));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Binds the dialog actions of the delete and export flows to this tab.
   */
  private void registerActions() {
    DialogButtonRouter router = (DialogButtonRouter) getActivity();
    router.dispatchMessage(handler.obtainMessage(BACKUP_BEFORE_DELETE_ACTION));
    router.dispatchMessage(handler.obtainMessage(BACKUP_DONE_ACTION));
    router.dispatchMessage(handler.obtainMessage(SEND_EXPORT_ACTION));
  }

  private void showControllerFragment(BaseControllerFragment fragment) {
    // Added by tag with no container, so the fragment has no view in this layout.
    getFragmentManager().beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commit();
  }

  /**
   * Offers the deletion periods of the profile; a period of 0 months offers nothing.
   */
  private void startDeletion() {
    registerActions();
    // When nothing is stored, the empty variant is shown and no periods are offered.
    if (provider.countAll() == 0) {
      showControllerFragment(DeleteTransactionsFragment.newEmptyInstance());
      return;
    }
    List<TransactionDeleteType> deleteTypes = new ArrayList<>();
    // For example, periods {0, 3, 12} offer 3 and 12 months.
    for (int months : SmartPosApp.getProfile().getTransactionsDeletePeriods()) {
      if (months != 0) {
        deleteTypes.add(new TransactionDeleteType(months));
      }
    }
    showControllerFragment(DeleteTransactionsFragment.newInstance(
        deleteTypes.toArray(new TransactionDeleteType[deleteTypes.size()]), BACKUP_BEFORE_DELETE_ACTION,
        CONTINUE_DELETION_ACTION));
  }

  /**
   * Backs up all stored transactions before they are deleted.
   */
  void showExportFragment() {
    // Backs up every stored transaction, whatever the tab's method or filter.
    showControllerFragment(ExportTransactionsFragment.newBackupInstance(provider.getAll(), BACKUP_DONE_ACTION));
  }

  /**
   * Passes the outcome of the backup on to the deletion.
   */
  void continueDeletion(boolean allow) {
    ((DialogButtonRouter) getActivity()).onDialogResult(CONTINUE_DELETION_ACTION, allow);
  }

  void sendExportEmail(Uri zipFile) {
    EmailSender.Builder builder = new EmailSender.Builder()
        .setSubject(getString(R.string.transaction_export_title))
        .setStream(zipFile);
    // sendEmail returns false when no app can send the message, and a toast then says so.
    if (!EmailSender.sendEmail(getActivity(), getString(R.string.action_send_export_title), builder)) {
      Toast.makeText(getActivity(), R.string.error_no_email_client_found, Toast.LENGTH_SHORT).show();
    }
  }
}
