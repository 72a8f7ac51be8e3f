/*
 * Hosts the transaction history screen: a tabbed action bar whose tabs each show a list fragment,
 * a sliding filter panel driven by FilterView, and a retained data fragment. onCreate must keep
 * its order: size the fragment array, attach or reuse the filter fragment, restore tab fragments
 * by tag, add tabs, select the saved tab, then attach or reuse the data fragment. Filter changes
 * arrive through onFilterChanged, are kept in filterModel and pushed to the selected tab's
 * fragment; other tabs get the stored model when shown. Dialog results are routed back to handler
 * messages parked in pendingMessages under their what code.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DataFragmentActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.listener.TabListener;
import cz.cylelin.aevi.smartpos.ui.listener.TabListener$ActionBarTabListener;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.Arrays;
import java.util.List;

/**
 * Main screen to show transactions list.
 */
public class TransactionsListActivity extends BaseActivity implements FilterView.Callback, SlidingPanelActivity,
    DataFragmentActivity, DialogButtonRouter, TabListener$ActionBarTabListener {

  /**
   * Bound to R.id.sliding_layout by the view injector; its panel state decides what Back does.
   */
  SlidingUpPanelLayout slidingUpPanel;

  /**
   * Bound to R.id.api14_do_not_cover; adjustActionBarCover sets its height to the action bar
   * height.
   */
  View api14ActionBarCoverView;

  View transactionsListContainer;

  /**
   * Read once from the mcm_enabled boolean resource; it decides whether the array gets a fourth
   * slot and the bar a fourth tab.
   */
  private boolean mcmEnabled;

  /**
   * Indexed by tab position. Slots 0 to 2 hold the all, cash and cards fragments and slot 3 the
   * mcm fragment, in the order the tabs are added, so a selected tab position picks its fragment
   * directly.
   */
  private TransactionsListActivity$TransactionFilterFragment[] fragments;

  private TransactionsListActivity$DataFragment dataFragment;

  /**
   * Handler messages waiting for a dialog result, keyed by their what code; onDialogResult looks
   * them up by dialog id.
   */
  private SparseArray<Message> pendingMessages;

  /**
   * Last model received from the filter view; it is null until the first change, and while null,
   * shown tabs get no filter.
   */
  private TransactionsListFilterModel filterModel;

  private FilterView filterView;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_transactions_list;
  }

  public TransactionsListActivity$DataFragment getDataFragment() {
    return dataFragment;
  }

  /**
   * Casts each slot to TransactionsListFragment, so every slot must be filled with one, which
   * setupTabs ensures.
   */
  public void refreshAllLists() {
    for (TransactionsListActivity$TransactionFilterFragment fragment : fragments) {
      ((TransactionsListFragment) fragment).refreshList();
    }
  }

  @Override
  public Object getData() {
    return getDataFragment();
  }

  @Override
  protected Object resolveFragment(Object tag) {
    return null;
  }

  @Override
  public void onDialogResult(int dialogId, Object... result) {
    // The dialog id doubles as the message what code. A fresh message with the same target and
    // what replaces the stored one, and then the stored one is sent with the result array as obj.
    // A later result for the same id therefore still finds a message: id 5 parks a new what-5
    // message and sends the old one.
    Message setData = pendingMessages.get(dialogId);
    if (setData != null) {
      Message msg = setData.getTarget().obtainMessage(setData.what);
      dispatchMessage(msg);
      setData.obj = result;
      setData.sendToTarget();
    }
  }

  @Override
  public void dispatchMessage(Message message) {
    // Storing by what replaces any earlier message with the same code, so only the newest is kept.
    pendingMessages.put(message.what, message);
  }

  @Override
  public void onBackPressed() {
    // While the filter panel is expanded, Back closes the filter instead of leaving the screen.
    if (slidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
      filterView.dismiss();
    } else {
      super.onBackPressed();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mcmEnabled = getResources().getBoolean(R.bool.mcm_enabled);
    // Four slots with mcm enabled, otherwise three; restoreFragments and setupTabs write to the
    // same indices.
    fragments = new TransactionsListActivity$TransactionFilterFragment[mcmEnabled ? 4 : 3];
    pendingMessages = new SparseArray<>(2);

    final String FILTER_FRAGMENT_KEY = "filter_fragment_tag";

    // After recreation the filter fragment is found by tag and reused; a new one is added only
    // when it is absent, so it is never attached twice.
    Fragment filterFragment = getSupportFragmentManager().findFragmentByTag(FILTER_FRAGMENT_KEY);
    // slidingUpPanel is read here, so it must already be bound.
    filterView = new FilterView(filterFragment, slidingUpPanel, getSupportActionBar(), this);
    if (filterFragment == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.transactions_filter_panel, filterView.getFragment(), FILTER_FRAGMENT_KEY).commit();
    }
    if (savedInstanceState != null) {
      // On recreation the filter view reloads what saveState wrote in onSaveInstanceState.
      filterView.restoreState(savedInstanceState);
    } else {
      if (getIntent().hasExtra("transaction_types")) {
        // the extra is read but not applied
        getIntent().getStringArrayExtra("transaction_types");
      }
    }
    ActionBar bar = configureActionBar();

    // Must run before setupTabs: it fills the slots with fragments the manager kept, so setupTabs
    // attaches tabs to them instead of adding duplicates.
    restoreFragments();

    setupTabs(bar);

    if (savedInstanceState != null) {
      // Uses the position saved by onSaveInstanceState, or 0 (the all tab) when the key is
      // missing.
      bar.selectTab(bar.getTabAt(savedInstanceState.getInt("selected_tab_key", 0)));
    } else {
      bar.selectTab(bar.getTabAt(0));
    }

    // The data fragment retains its instance, so after a configuration change the same object is
    // found by tag and reused.
    dataFragment = (TransactionsListActivity$DataFragment) getSupportFragmentManager().findFragmentByTag("background_task_fragment_tag");
    if (dataFragment == null) {
      dataFragment = new TransactionsListActivity$DataFragment();
      getSupportFragmentManager().beginTransaction().add(dataFragment, "background_task_fragment_tag").commit();
    }
    // a restored filter panel starts collapsed
    if (filterFragment != null) {
      filterView.collapsePanel();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.transaction_list, menu);
    TransactionsProvider tp = new TransactionsProvider(this);
    // With no stored transactions, delete is disabled and backup is hidden.
    if (tp.countAll() == 0) {
      menu.findItem(R.id.action_delete).setEnabled(false);
      menu.findItem(R.id.action_backup).setVisible(false);
    }
    // Delete is hidden when the profile disables it or when canDeleteTransactions returns false.
    // Because of short-circuiting, canDeleteTransactions is not called when the profile already
    // disables delete.
    if (!SmartPosApp.getProfile().isDeleteTransactionEnabled() || !canDeleteTransactions(tp)) {
      menu.findItem(R.id.action_delete).setVisible(false);
    }
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Runs each time the menu is prepared, so the cover view keeps following the current action
    // bar height.
    adjustActionBarCover();

    return true;
  }

  private boolean canDeleteTransactions(TransactionsProvider transactionsProvider) {
    // With one entry, that value is checked. With more, a sorted copy is made and only the
    // smallest value is checked: [30, 7] checks 7. An empty list gives false.
    final List<Integer> terminalsList = SmartPosApp.getProfile().getTransactionsDeletePeriods();
    boolean hasTransactionsToDelete = false;
    if (terminalsList.size() == 1) {
      int terminalId = terminalsList.get(0);
      hasTransactionsToDelete = TransactionDeleteHelper.hasTransactionsToDelete(terminalId,
          transactionsProvider);
    } else if (terminalsList.size() > 1) {
      final Integer[] terminals = terminalsList.toArray(new Integer[terminalsList.size()]);
      Arrays.sort(terminals);
      hasTransactionsToDelete = TransactionDeleteHelper.hasTransactionsToDelete(terminals[0],
          transactionsProvider);
    }
    return hasTransactionsToDelete;
  }

  // ---------------------------------------------------------------------------------------------------------
  // Tabs management logic

  private ActionBar configureActionBar() {
    ActionBar bar = getSupportActionBar();
    bar.setNavigationMode(2);
    return bar;
  }

  private void restoreFragments() {
    // Fragments are looked up by the same tags the add methods use; a fragment that is not found
    // leaves null, and the add method then creates it.
    fragments[0] = (TransactionsListActivity$TransactionFilterFragment) getSupportFragmentManager().findFragmentByTag("allFragment");
    fragments[1] = (TransactionsListActivity$TransactionFilterFragment) getSupportFragmentManager().findFragmentByTag("cashFragment");
    fragments[2] = (TransactionsListActivity$TransactionFilterFragment) getSupportFragmentManager().findFragmentByTag("cardsFragment");
    if (mcmEnabled) {
      fragments[3] = (TransactionsListActivity$TransactionFilterFragment) getSupportFragmentManager().findFragmentByTag("mcmFragment");
    }
  }

  private void setupTabs(ActionBar bar) {
    // Tabs are added in slot order, so a tab's position equals its array index for
    // currentFilterFragment.
    fragments[0] = addAllTab(bar, (TransactionsListAllFragment) fragments[0]);
    fragments[1] = addCashTab(bar, (TransactionsListCashFragment) fragments[1]);
    fragments[2] = addCardsTab(bar, (TransactionsListCardsFragment) fragments[2]);
    if (mcmEnabled) {
      fragments[3] = addMcmTab(bar, (TransactionsListMcmFragment) fragments[3]);
    }
  }

  private TransactionsListActivity$TransactionFilterFragment addAllTab(ActionBar bar, TransactionsListAllFragment fragment) {
    if (fragment == null) {
      fragment = new TransactionsListAllFragment();
      // A new fragment is added and, in the same transaction, hidden; the tab listener takes
      // over showing it.
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "allFragment").hide(fragment).commit();

    }
    // This activity is passed to the listener as its callback; it implements
    // TabListener$ActionBarTabListener.
    TabListener listener = new TabListener(fragment, this);
    bar.addTab(bar.newTab().setText(R.string.all)
        .setTabListener(listener));
    return fragment;
  }

  private TransactionsListActivity$TransactionFilterFragment addCashTab(ActionBar bar, TransactionsListCashFragment fragment) {
    if (fragment == null) {
      fragment = new TransactionsListCashFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "cashFragment").hide(fragment).commit();

    }
    TabListener listener = new TabListener(fragment, this);
    bar.addTab(bar.newTab().setText(R.string.cash)
        .setTabListener(listener));
    return fragment;
  }

  private TransactionsListActivity$TransactionFilterFragment addCardsTab(ActionBar bar, TransactionsListCardsFragment fragment) {
    if (fragment == null) {
      fragment = new TransactionsListCardsFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "cardsFragment").hide(fragment).commit();
    }
    TabListener listener = new TabListener(fragment, this);
    bar.addTab(bar.newTab().setText(R.string.payment_cards)
        .setTabListener(listener));
    return fragment;
  }

  private TransactionsListActivity$TransactionFilterFragment addMcmTab(ActionBar bar, TransactionsListMcmFragment fragment) {
    if (fragment == null) {
      fragment = new TransactionsListMcmFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "mcmFragment").hide(fragment).commit();
    }
    TabListener listener = new TabListener(fragment, this);
    bar.addTab(bar.newTab().setText(R.string.mc_mobile)
        .setTabListener(listener));
    return fragment;
  }

  // ---------------------------------------------------------------------------------------------
  // Filter Logic

  @Override
  public void onFilterChanged(TransactionsListFilterModel filterModel) {
    // The model is stored for tabs shown later, and is applied now only to the selected tab's
    // fragment.
    this.filterModel = filterModel;
    currentFilterFragment()
        .applyFilter(filterModel);
  }

  private TransactionsListActivity$TransactionFilterFragment currentFilterFragment() {
    // The selected tab position indexes fragments directly, which holds because setupTabs adds
    // tabs in slot order.
    return fragments[getSupportActionBar().getSelectedTab()
        .getPosition()];
  }

  @Override
  public void showSupportFragment(Fragment fragment) {
    // Applies the stored filter to the fragment being shown, so a tab that was hidden during a
    // filter change catches up; before any change nothing is applied.
    if (filterModel != null) {
      TransactionsListActivity$TransactionFilterFragment filterFragment = (TransactionsListActivity$TransactionFilterFragment) fragment;
      filterFragment.applyFilter(filterModel);
    }
  }

  // Sliding Panel
  // ---------------------------------------------------------------------------------------------

  // SlidingPanelActivity implementation...

  @Override
  public void expandPanel() {
    filterView.togglePanel();
  }

  @Override
  public void collapsePanel() {
    filterView.collapsePanel();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Written under the key onCreate reads to reselect the same tab.
    outState.putInt("selected_tab_key", getSupportActionBar().getSelectedTab().getPosition());
    filterView.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (filterModel != null) {
      // setting the search text again notifies the model's listener
      filterModel.setSearchText(filterModel.getSearchText());
    }
  }

  @Override
  public void setDragView(View dragView) {
    filterView.setDragView(dragView);
  }

  private void adjustActionBarCover() {
    final ViewGroup.LayoutParams layoutParams = api14ActionBarCoverView.getLayoutParams();
    // The height is set inside a posted runnable rather than immediately. The runnable updates the
    // same layoutParams object and reassigns it so the view lays out again.
    api14ActionBarCoverView.post(new Runnable() {
      @Override
      public void run() {
        layoutParams.height = getSupportActionBar().getHeight();
        api14ActionBarCoverView.setLayoutParams(layoutParams);
      }
    });
  }
}
