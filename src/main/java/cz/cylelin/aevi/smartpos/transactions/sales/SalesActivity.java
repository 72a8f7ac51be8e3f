/*
 * Shows sales statistics for each payment method in action-bar tabs and caches one Statistics per
 * method. When a tab is selected, or the activity resumes with no fragment shown, it shows a
 * SalesFragment if that tab's statistics are cached. Otherwise it starts a background load behind
 * a progress dialog tagged "dialog". A successful load is posted on SmartPosBus as
 * LoadStatisticsSuccess. onStatisticsLoaded stores the result and, if the dialog is still present,
 * dismisses it and shows the fragment for the tab now selected. The cached statistics and the
 * selected tab position are kept across recreation through the saved-instance bundle.
 */
package cz.cylelin.aevi.smartpos.transactions.sales;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.model.Statistics;
import cz.cylelin.aevi.smartpos.helpers.StatisticsHelper;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;

public class SalesActivity extends BaseActivity implements ActionBar.TabListener {


    /**
     * A null field means not loaded yet, which makes onTabSelected and onResume start a load
     * instead of showing a fragment.
     */
    private Statistics cashStatistics;
    private Statistics cardStatistics;
    private Statistics mcmStatistics;

    /**
     * Tab positions follow insertion order: CASH is 0 and CARD is 1, and MCM is 2 only when
     * mcm_enabled is true. The saved "selected_tab" position is resolved against this order. Each
     * tag is the PaymentMethodEnum that later code casts back from getTag().
     */
    private void addTabs(ActionBar bar) {
        Tab tab = bar.newTab().setText(getString(R.string.cash))
                .setTabListener(this);
        tab.setTag(PaymentMethodEnum.CASH);
        bar.addTab(tab);
        tab = bar.newTab().setText(getString(R.string.payment_cards))
                .setTabListener(this);
        tab.setTag(PaymentMethodEnum.CARD);
        bar.addTab(tab);
        if (getResources().getBoolean(R.bool.mcm_enabled)) {
            tab = bar.newTab().setText(getString(R.string.mc_mobile))
                    .setTabListener(this);
            tab.setTag(PaymentMethodEnum.MCM);
            bar.addTab(tab);
        }
    }

    /**
     * The dialog is shown only when none tagged "dialog" exists, so loads that overlap share one
     * dialog; a fresh dialog object is created either way.
     */
    private void loadStatistics(final PaymentMethodEnum paymentMethod) {
        DialogFragment progress = ProgressDialogFragment.create(getString(R.string.processing), getString(R.string.please_wait));
        if (getSupportFragmentManager()
                .findFragmentByTag("dialog") == null) {
            progress.show(getSupportFragmentManager(), "dialog");
        }
        // The task captures paymentMethod, so the posted event names the method that was actually
        // loaded, even if another tab is selected by the time it finishes.
        new AsyncTask<Void, Void, Statistics>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Statistics doInBackground(Void... params) {
                return fetchStatistics(params);
            }

            protected Statistics fetchStatistics(Void... params) {
                Statistics statistics = null;
                // Any exception from the helper is swallowed and ends as a null result, which
                // deliverStatistics treats as failure.
                try {
                    switch (paymentMethod) {
                        case CASH:
                            statistics = StatisticsHelper.getInstance()
                                    .collectCashStatistics();
                            break;
                        case CARD:
                            statistics = StatisticsHelper.getInstance()
                                    .collectCardStatistics();
                            break;
                        case MCM:
                            statistics = StatisticsHelper.getInstance()
                                    .collectMcmStatistics();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // failures leave the statistics null, nothing is posted
                }
                return statistics;
            }

            @Override
            protected void onPostExecute(Statistics statistics) {
                deliverStatistics(statistics);
            }

            protected void deliverStatistics(Statistics statistics) {
                // Only a non-null result is posted. That is why onStatisticsLoaded never gets a
                // failed load, so the dialog is dismissed here on failure.
                if (statistics != null) {
                    SmartPosBus.getBus()
                            .post(new LoadStatisticsSuccess(statistics, paymentMethod));
                } else if (!getSupportFragmentManager().isDestroyed()) {
                    DialogFragment shown = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("dialog");
                    if (shown != null) {
                        shown.dismissAllowingStateLoss();
                    }
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Reuses a fragment found under a tag specific to the method, or creates a new one. Returns
     * null for any method outside the three cases.
     */
    private SalesFragment findOrCreateFragment(PaymentMethodEnum pme) {
        SalesFragment salesFragment;
        switch (pme) {
            case CASH:
                salesFragment = (SalesFragment) getSupportFragmentManager()
                        .findFragmentByTag("statsCashFragment");
                if (salesFragment == null) {
                    salesFragment = SalesFragment.newInstance(PaymentMethodEnum.CASH);
                }
                break;
            case CARD:
                salesFragment = (SalesFragment) getSupportFragmentManager()
                        .findFragmentByTag("statsIcmpFragment");
                if (salesFragment == null) {
                    salesFragment = SalesFragment.newInstance(PaymentMethodEnum.CARD);
                }
                break;
            case MCM:
                salesFragment = (SalesFragment) getSupportFragmentManager()
                        .findFragmentByTag("statsMcmFragment");
                if (salesFragment == null) {
                    salesFragment = SalesFragment.newInstance(PaymentMethodEnum.MCM);
                }
                break;
            default:
                salesFragment = null;
                break;
        }
        return salesFragment;
    }

    /**
     * Tab navigation mode is set here, before addTabs adds tabs and onCreate selects one.
     */
    private ActionBar getTabBar() {
        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        return bar;
    }

    /**
     * Returns the cached value for the method, or null when it is not loaded or the method is not
     * one of the three.
     */
    public Statistics getStatistics(PaymentMethodEnum pme) {
        Statistics statistics;
        switch (pme) {
            case CASH:
                statistics = cashStatistics;
                break;
            case CARD:
                statistics = cardStatistics;
                break;
            case MCM:
                statistics = mcmStatistics;
                break;
            default:
                statistics = null;
                break;
        }
        return statistics;
    }

    @Override
    protected Object resolveFragment(Object toSubscribe) {
        return null;
    }

    /**
     * Cached statistics are shown at once under the tag "salesFragment", which onResume checks
     * for. Without them only a load starts, and the fragment is shown later by onStatisticsLoaded.
     */
    @Override
    public void onTabSelected(Tab tab, FragmentTransaction fragmentTransaction) {
        PaymentMethodEnum pme = (PaymentMethodEnum) tab.getTag();
        if (getStatistics(pme) == null) {
            loadStatistics(pme);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, findOrCreateFragment(pme), "salesFragment")
                    .commit();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getTabBar();
        addTabs(bar);

        // The activity registers on the bus before the tab selection that can start a load, so it
        // is subscribed before any result it requests is posted.
        SmartPosBus.getBus()
                .register(this);

        int selectedTab = 0;
        // The keys must match those written in onSaveInstanceState; "statistics_icmp" holds the
        // card statistics.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selected_tab");
            cashStatistics = (Statistics) savedInstanceState.getParcelable("statistics_cash");
            cardStatistics = (Statistics) savedInstanceState.getParcelable("statistics_icmp");
            mcmStatistics = (Statistics) savedInstanceState.getParcelable("statistics_mcm");
        }

        // A progress dialog restored with the activity's fragments is dismissed before selectTab,
        // which may start a load that shows its own dialog.
        if (getSupportFragmentManager()
                .findFragmentByTag("dialog") != null) {
            DialogFragment progress = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("dialog");
            progress.dismiss();
        }

        // selectTab calls onTabSelected. For example, a saved position of 1 reselects CARD and
        // shows its cached fragment, or reloads if the cache is empty.
        bar.selectTab(bar.getTabAt(selectedTab));
    }

    /**
     * onResume repeats the onTabSelected decision, but only when no fragment tagged
     * "salesFragment" is present, for example after a failed load left the container empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getSupportFragmentManager()
                .findFragmentByTag("salesFragment") == null) {
            PaymentMethodEnum pme = (PaymentMethodEnum) getSupportActionBar().getSelectedTab()
                    .getTag();
            if (getStatistics(pme) == null) {
                loadStatistics(pme);
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, findOrCreateFragment(pme), "salesFragment")
                        .commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The position is saved rather than the tag, so restoring depends on addTabs building the
        // same tab order again.
        outState.putInt("selected_tab", getSupportActionBar().getSelectedTab()
                .getPosition());
        outState.putParcelable("statistics_cash", cashStatistics);
        outState.putParcelable("statistics_icmp", cardStatistics);
        outState.putParcelable("statistics_mcm", mcmStatistics);
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives events posted by deliverStatistics through SmartPosBus. An event with null
     * statistics leaves all three caches as they are.
     */
    @Subscribe
    public void onStatisticsLoaded(LoadStatisticsSuccess event) {
        if (event.getStatistics() != null) {
            switch (event.getPaymentMethod()) {
                case CASH:
                    cashStatistics = event.getStatistics();
                    break;
                case CARD:
                    cardStatistics = event.getStatistics();
                    break;
                case MCM:
                    mcmStatistics = event.getStatistics();
                    break;
                default:
                    break;
            }
        }

        // The dialog's presence marks a pending load. If it is already gone, the result is only
        // cached and shown the next time the tab is selected or the activity resumes.
        if (getSupportFragmentManager()
                .findFragmentByTag("dialog") != null) {
            DialogFragment progress = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("dialog");
            // The AllowingStateLoss variants avoid IllegalStateException when the event arrives
            // after the activity state has been saved.
            progress.dismissAllowingStateLoss();

            // The fragment shown belongs to the tab now selected, which need not be the event's
            // payment method.
            PaymentMethodEnum pme = (PaymentMethodEnum) getSupportActionBar().getSelectedTab()
                    .getTag();
            Statistics stats = getStatistics(pme);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, findOrCreateFragment(pme), "salesFragment")
                    .commitAllowingStateLoss();
        }

    }
}
