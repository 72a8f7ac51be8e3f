/*
 * Runs the checkout screen: a content area that swaps between a product list and a barcode
 * fragment, plus a cart fragment in an end-side drawer. switchFragment is the one path that
 * changes the shown fragment, and it tags each fragment and names its back-stack entry after its
 * FragmentType so onBackStackChanged and prepareContent can read the type back. prepareContent
 * restores the type, tabs and transaction request before onContentReady picks a fragment, and
 * setupDrawer runs after that so the cart receives the current checkout fragment.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.CheckoutBarcodeFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.CheckoutCartFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.CheckoutFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity showing the checkout screen; the checkout view uses action bar tabs and a cart drawer
 */
public class CheckoutActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener,
    DrawerLayout.DrawerListener, ICheckoutActivity, DialogButtonRouter
{

    /**
     * One shared ArticleItem built with the no-argument constructor, reachable by any class.
     */
    public static final ArticleItem emptyArticle = new ArticleItem();

    /**
     * Messages parked by dispatchMessage, keyed by Message.what; a newer message with the same
     * code replaces the older one.
     */
    private final SparseArray<Message> pendingMessages = new SparseArray<Message>();
    private InventoryProvider inventoryProvider;

    private DrawerLayout drawerLayout;
    private CheckoutCartFragment cartFragment;
    private CheckoutFragment currentFragment;
    /**
     * Starts empty so getAttachedArticles never returns null before onCreate replaces it.
     */
    private Set<ArticleItem> attachedArticles;
    /**
     * Null until the first fragment is shown or restored; onContentReady treats null as a fresh
     * start.
     */
    private FragmentType fragmentType;
    private TransactionRequest transactionRequest;
    private boolean tabsShowed;
    /**
     * Fragments indexed by FragmentType ordinal, sized to the enum so each type has one slot.
     */
    private final SparseArray<ICheckoutFragment> fragmentCache = new SparseArray<ICheckoutFragment>(FragmentType
        .values().length);

    public CheckoutActivity()
    {
        attachedArticles = new HashSet<ArticleItem>();
    }

    /**
     * Flag 0 asks for the soft keyboard to be hidden without any extra conditions.
     */
    private void hideKeyboard(IBinder windowToken)
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Does nothing when the type is already shown, so repeated menu taps add no duplicate
     * back-stack entries. The old fragment is reset and removed, and the new one is added under a
     * tag and back-stack name equal to its type name; onBackStackChanged maps that name back with
     * valueOf.
     */
    private void switchFragment(FragmentType newFragmentType)
    {
        if (fragmentType != newFragmentType)
        {
            FragmentType oldFragmentType = fragmentType;
            fragmentType = newFragmentType;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (oldFragmentType != null)
            {
                Fragment oldFragment = fm.findFragmentByTag(oldFragmentType.name());
                if (oldFragment != null)
                {
                    ((CheckoutFragment) oldFragment).onResetView();
                    ft.remove(oldFragment);
                }
            }

            Fragment newFragment = fm.findFragmentByTag(fragmentType.name());
            if (newFragment == null)
            {
                // Tabs are built only here, when the checkout fragment is freshly taken from the
                // cache, since each tab needs the fragment as its listener.
                newFragment = (Fragment) getOrCreateFragment(newFragmentType);
                if (newFragmentType == FragmentType.CHECKOUT)
                {
                    setupTabs((CheckoutFragment) newFragment);
                }
            }
            currentFragment = (CheckoutFragment) newFragment;
            // Tabs are shown only for CHECKOUT; switching to BARCODE puts the bar back in standard
            // mode.
            updateTabs(newFragmentType == FragmentType.CHECKOUT, (CheckoutFragment) newFragment);
            ft.add(R.id.fragment_container, newFragment, newFragmentType.name()).addToBackStack(newFragmentType.name()).commit();
            hideKeyboard(getWindow().getDecorView().getWindowToken());
        }

    }

    /**
     * Clears any earlier tabs first, so calling this twice still leaves exactly two tabs, All at
     * index 0 and Favorites at index 1.
     */
    private void setupTabs(CheckoutFragment fragment)
    {
        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.removeAllTabs();
        bar.addTab(bar.newTab().setText(R.string.all).setTabListener(fragment));
        bar.addTab(bar.newTab().setText(R.string.favorites).setTabListener(fragment));
    }

    /**
     * Rebuilds the tabs only when tab mode is wanted and none exist, for example after the bar had
     * been switched to standard mode and cleared.
     */
    private void updateTabs(boolean shouldBeShown, CheckoutFragment fragment)
    {
        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(shouldBeShown ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_STANDARD);
        tabsShowed = shouldBeShown;
        if (shouldBeShown && bar.getTabCount() == 0)
        {
            setupTabs(fragment);
        }
    }

    /**
     * Creates a fragment only on the first request for its type; later calls return the same
     * instance, so state held in the fragment survives switches.
     */
    private ICheckoutFragment getOrCreateFragment(FragmentType type)
    {
        ICheckoutFragment fragment = fragmentCache.get(type.ordinal());
        if (fragment == null)
        {
            fragment = createFragment(type);
            fragmentCache.put(type.ordinal(), fragment);
        }
        return fragment;
    }

    /**
     * CART has no fragment here and reaches the exception; the cart lives in the drawer instead.
     */
    private ICheckoutFragment createFragment(FragmentType type)
    {
        CheckoutFragment fragment;
        switch (type)
        {
            case CHECKOUT:
                fragment = new CheckoutFragment();
                break;
            case BARCODE:
                fragment = new CheckoutBarcodeFragment();
                break;
            default:
                throw new IllegalArgumentException("FragmentType " + type + " is not supported");
        }
        return fragment;
    }

    /**
     * Ignores indexes past the last tab, so a saved index of 1 is skipped if only one tab exists.
     */
    private void selectTab(int index)
    {
        if (getSupportActionBar() != null && getSupportActionBar().getTabCount() > index)
        {
            ActionBar.Tab tab = getSupportActionBar().getTabAt(index);
            getSupportActionBar().selectTab(tab);
        }
    }

    /**
     * Each step runs only while its field is still null. The cart fragment is added to the drawer
     * container only when the fragment manager does not already hold one there.
     */
    private void setupDrawer()
    {
        // The lookup by id finds a cart fragment the fragment manager restored, so a second one is
        // not added after recreation.
        if (inventoryProvider == null)
        {
            inventoryProvider = new InventoryProvider(this);
        }
        if (drawerLayout == null)
        {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerListener(this);
        }
        if (cartFragment == null)
        {
            cartFragment = (CheckoutCartFragment) getSupportFragmentManager().findFragmentById(R.id.drawer);
            if (cartFragment != null)
            {
                cartFragment.setCheckoutFragment(currentFragment);
            }
        }
        if (cartFragment == null)
        {
            cartFragment = new CheckoutCartFragment();
            cartFragment.setCheckoutFragment(currentFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.drawer, cartFragment).commit();
        }
    }

    /**
     * Looks the layout up each time instead of using the field, so it works even before
     * setupDrawer has run.
     */
    private void toggleCartDrawer()
    {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawerLayout.isDrawerOpen(Gravity.END))
        {
            drawerLayout.openDrawer(Gravity.END);
        }
        else
        {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * Returns null; content fragments here are placed by switchFragment and setupDrawer.
     */
    @Override
    protected Object resolveFragment(Object o)
    {
        return null;
    }

    @Override
    public void onDrawerStateChanged(int i)
    {
    }

    /**
     * Re-parks a fresh message with the same what code before sending the stored one, so the
     * action stays armed for the next dialog result; nothing happens for an id with no parked
     * message.
     */
    @Override
    public void onDialogResult(int actionId, Object... objects)
    {
        Message msg = pendingMessages.get(actionId);
        if (msg != null)
        {
            dispatchMessage(msg.getTarget().obtainMessage(msg.what));
            msg.sendToTarget();
        }
    }

    /**
     * On recreation the saved type is turned back from its ordinal, and fragments the manager kept
     * are put into the cache under their type so getOrCreateFragment does not build duplicates.
     * Without a saved state the request comes from the launching intent's extra.
     */
    @Override
    protected void prepareContent(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            int fragmentPosition = savedInstanceState.getInt("fragmentType");
            tabsShowed = savedInstanceState.getBoolean("tabs_showed");
            fragmentType = FragmentType.values()[fragmentPosition];
            transactionRequest = savedInstanceState.getParcelable("transaction_request");
            FragmentManager fm = getSupportFragmentManager();
            for (FragmentType type : FragmentType.values())
            {
                Fragment fragment = fm.findFragmentByTag(type.name());
                if (fragment != null)
                {
                    fragmentCache.put(type.ordinal(), (ICheckoutFragment) fragment);
                }
            }
            if (fragmentType == FragmentType.CHECKOUT)
            {
                setupTabs((CheckoutFragment) getSupportFragmentManager().findFragmentByTag(fragmentType.name()));
                updateTabs(true, (CheckoutFragment) getSupportFragmentManager().findFragmentByTag(fragmentType.name()));
                // Falls back to the first tab when no index was saved.
                selectTab(savedInstanceState.getInt("current_selected_tab", 0));
            }
        }
        else
        {
            transactionRequest = getIntent().getParcelableExtra("transaction_request");
        }
    }

    @Override
    public void dispatchMessage(Message msg)
    {
        pendingMessages.put(msg.what, msg);
    }

    @Override
    public void onDrawerSlide(View view, float v)
    {
    }

    /**
     * The back-stack listener is added before the first switch, so the entry added there also
     * updates fragmentType.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState)
    {
        super.onContentReady(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (fragmentType == null)
        {
            switchFragment(FragmentType.CHECKOUT);
        }
        else
        {
            currentFragment = (CheckoutFragment) getSupportFragmentManager().findFragmentByTag(fragmentType.name());
        }
        // Runs after currentFragment is set so the cart fragment is handed the shown checkout
        // fragment, not null.
        setupDrawer();

    }

    /**
     * Locked mode keeps the drawer closed and stops the user opening it; the layout is looked up
     * here too because this can be called before setupDrawer.
     */
    public void setDrawerLocked(boolean isLocked)
    {
        if (drawerLayout == null)
        {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        if (isLocked)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Leaves fragmentType unchanged when the back stack is empty. Entry names come from
     * switchFragment, so each is the name of a FragmentType.
     */
    @Override
    public void onBackStackChanged()
    {
        FragmentManager fm = getSupportFragmentManager();
        int fragmentCount = fm.getBackStackEntryCount();
        if (fragmentCount > 0)
        {
			android.support.v4.app.FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fragmentCount - 1);
            String fragmentName = entry.getName();
            fragmentType = FragmentType.valueOf(fragmentName);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.checkout_drawer;
    }

    public CheckoutFragment getCurrentFragment()
    {
        return currentFragment;
    }

    public Set<ArticleItem> getAttachedArticles()
    {
        return attachedArticles;
    }

    /**
     * Requires a transaction request, taken from the intent or the saved state.
     */
    @Override
    public ItemBasket getItemBasket()
    {
        return getTransactionRequest().getItemBasket();
    }

    @Override
    public TransactionRequest getTransactionRequest()
    {
        return transactionRequest;
    }

    /**
     * From CHECKOUT, Back first closes an open cart drawer and only then finishes; from any other
     * type it switches to CHECKOUT, which adds a new back-stack entry rather than popping one.
     */
    @Override
    public void onBackPressed()
    {
        if (fragmentType == FragmentType.CHECKOUT)
        {
            View cartView = findViewById(R.id.drawer);
            if (drawerLayout.isDrawerOpen(cartView))
            {
                drawerLayout.closeDrawer(cartView);
            }
            else
            {
                finish();
            }
        }
        else
        {
            switchFragment(FragmentType.CHECKOUT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        if (inventoryProvider == null)
        {
            inventoryProvider = new InventoryProvider(this);
        }
        // A fresh start loads the attached articles from the inventory provider; after recreation
        // the saved list is turned back into a set, dropping duplicates by equals.
        if (savedInstanceState == null)
        {
            attachedArticles = inventoryProvider.getAttachedArticles();
        }
        else
        {
            ArrayList<ArticleItem> array = savedInstanceState.getParcelableArrayList("attachedArticles");
            attachedArticles = new HashSet<ArticleItem>(array);
        }
    }

    @Override
    public void onDrawerClosed(View view)
    {
        // Hides the keyboard that an input in the cart may have opened.
        hideKeyboard(drawerLayout.getApplicationWindowToken());
    }

    @Override
    public void onDrawerOpened(View view)
    {
    }

    /**
     * Checkout and barcode ids switch fragment and then continue into the default branch, so they
     * return false; only the cart id toggles the drawer and returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result;
        switch (item.getItemId())
        {
            case R.id.action_switch_checkout:
            case R.id.action_switch_bar_code:
                switchFragment(FragmentType.fromResId(item.getItemId()));
            default:
                result = false;
                break;
            case R.id.action_switch_cart:
                toggleCartDrawer();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Keys here match the ones prepareContent and onCreate read back; the tab index is 0 whenever
     * tab mode or a selected tab is missing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentType", fragmentType.ordinal());
        outState.putParcelable("transaction_request", transactionRequest);
        outState.putParcelableArrayList("attachedArticles", new ArrayList<ArticleItem>(attachedArticles));
        outState.putBoolean("tabs_showed", tabsShowed);
        if (getSupportActionBar() != null && getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS
            && getSupportActionBar().getSelectedTab() != null)
        {
            outState.putInt("current_selected_tab", getSupportActionBar().getSelectedTab().getPosition());
        }
        else
        {
            outState.putInt("current_selected_tab", 0);
        }
    }

    /**
     * Each type is bound to the menu item id that selects it.
     */
    public static enum FragmentType
    {
        CHECKOUT(R.id.action_switch_checkout), BARCODE(R.id.action_switch_bar_code), CART(R.id.action_switch_cart);

        private final int resId;

        private FragmentType(int resId)
        {
            this.resId = resId;
        }

        /**
         * Linear search over the values; any id without a matching type throws.
         */
        public static FragmentType fromResId(int resId)
        {
            for (FragmentType fragmentType : FragmentType.values())
            {
                if (resId == fragmentType.resId)
                {
                    return fragmentType;
                }
            }
            throw new IllegalArgumentException("Not supported ID " + resId);
        }
    }

    /**
     * Marker type with no methods, used as the value type of the fragment cache.
     */
    public static interface ICheckoutFragment
    {

    }
}
