/*
 * Shows the product list of a point-of-sale checkout and turns taps and dialog entries into
 * quantity changes on the item basket and transaction request that the hosting activity shares.
 * Every change passes through changeQuantity, which refuses negative totals for non-attached
 * articles, mixed currencies and totals over the price limit, and otherwise updates the basket,
 * the checkout button and the list. A zero change opens a number picker dialog whose buttons come
 * back as messages to DialogHandler. The selected tab and the search text decide which items load,
 * and the checkout button starts OverviewActivity with the request.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.adapter.CheckoutCartListAdapter$OnItemQuantityChanged;
import cz.cylelin.aevi.smartpos.adapter.CheckoutListAdapter;
import cz.cylelin.aevi.smartpos.adapter.CheckoutListAdapter$OnItemQuantityChanged$QuantityChange;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity.FragmentType;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity.ICheckoutFragment;
import cz.cylelin.aevi.smartpos.ui.activity.ICheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.EditTextDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.EditTextDialogFragment$Builder;
import cz.cylelin.aevi.smartpos.ui.dialog.INumberPickerDialog;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.listener.SearchListener;
import cz.cylelin.aevi.smartpos.ui.listener.SearchListener$ItemSearchable;
import cz.cylelin.aevi.smartpos.ui.listener.SearchListener$SearchProvider;
import cz.cylelin.aevi.smartpos.ui.view.ArticleItemDetailDialogFragment;
import cz.cylelin.aevi.smartpos.ui.view.CheckoutButton;
import cz.cylelin.aevi.smartpos.ui.view.CheckoutItemLayout;
import cz.cylelin.aevi.smartpos.ui.view.InventorySearchView;
import cz.cylelin.aevi.smartpos.util.BigDecimalUtils;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A fragment containing the checkout list. <p/> Activities containing this fragment MUST implement the {@link ICheckoutActivity} interface.
 */
public class CheckoutFragment extends BaseFragment implements ActionBar.TabListener, CheckoutCartListAdapter$OnItemQuantityChanged, ICheckoutFragment,
        SearchListener$ItemSearchable<ArticleItem> {

    protected static final BigDecimal ONE = BigDecimal.ONE;

    private static final String TAG = LogUtils.getTag( CheckoutFragment.class );

    /**
     * Set by the view injector in onCreateView; the grid, button and empty view are non-null after
     * that, vatRowsLayout may be null.
     */
    AbsListView gridView;

    CheckoutButton btnCheckout;

    TextView emptyView;
    LinearLayout vatRowsLayout;

    /**
     * Taken from the hosting ICheckoutActivity; its currency is null while the basket is empty and
     * is set by the first item added.
     */
    protected TransactionRequest transactionRequest;

    protected ItemBasket itemBasket;

    /**
     * Item whose quantity dialog is open; DialogHandler reads it when the dialog answers and
     * resetSelection clears it.
     */
    protected ArticleItem selectedItem;

    INumberPickerDialog numberPickerDialog;

    private ArrayAdapter<ArticleItem> listAdapter;

    /**
     * Backing list of listAdapter; it is created once and refilled in place, so the adapter keeps
     * working on the same list object.
     */
    private List<ArticleItem> items;

    protected InventoryProvider inventoryProvider;

    private InventorySearchView searchView;

    /**
     * Search text restored from saved state; a non-empty value reopens the search view when the
     * options menu is built.
     */
    private String searchQuery;

    /**
     * Receives the button messages the dialogs send back; see DialogHandler.
     */
    private final DialogHandler handler = new DialogHandler();

    /**
     * Action bar tab position; position 1 makes the item queries use favourite items instead of
     * all items.
     */
    private int selectedTab = 0;

    // message handler for integration of modal dialogs
    class DialogHandler extends Handler {

        @Override
        public void handleMessage( Message msg ) {
            // The codes match the dialog actions set in EnterDecimalNumberDialog: 1 adds the
            // entered value, 2 treats it as the new total, and 3 is the negative action, which
            // only clears the selection.
            switch (msg.what) {
                case 1:
                case 2:
                    // entered some number of items
                    if (selectedItem != null) {
                        BigDecimal newQuantity = numberPickerDialog.getValue();
                        if (msg.what == 2) {
                            // entered value is the new total, change by the difference
                            BigDecimal currentQuantity = itemBasket.getTotalQuantity( selectedItem );
                            // Example: the basket holds 3 and the user enters 5, so the change is
                            // 5 - 3 = 2; entering 3 gives 0 and nothing is changed.
                            newQuantity = newQuantity.subtract( currentQuantity );
                        }
                        if (newQuantity.compareTo( BigDecimal.ZERO ) != 0) {
                            changeQuantity( selectedItem, newQuantity );
                        }
                    }
                    // The selection is cleared even when no item was selected or the change was
                    // zero, so a later answer cannot reuse a stale item.
                    resetSelection( CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.QUANTITY_CHANGED );
                    break;
                case 3:
                    resetSelection( CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.QUANTITY_NOT_CHANGED );
                    break;
                default:
                    // ignore
                    break;
            }
        }
    }

    /**
     * Saves the transaction currency as the default only when no default is stored yet, so the
     * first checkout decides it.
     */
    private void ensureCurrency() {
        if (!PaymentHelper.hasDefaultCurrency( getActivity() )) {
            CurrencyEnum firstCurrency = transactionRequest.currency;
            PaymentHelper.saveDefaultCurrency( getActivity(), firstCurrency );
        }
    }

    private void showCurrencyMixWarning() {
        // Uses the same "dialog" tag as the number picker, which onCreate looks up after
        // recreation.
        MessageDialogFragment.newInstanceWithAction( getString( R.string.warning ), getString( R.string.warning_message_currency_mix ), 0, 444 ).show( getFragmentManager(), "dialog" );
    }

    private void showPriceTooHighWarning() {
        MessageDialogFragment.newInstanceWithAction( getString( R.string.warning ), getString( R.string.warning_message_price_too_big ), 0, 444 ).show( getFragmentManager(), "dialog" );
    }

    private CharSequence getAmountText() {
        return FormatUtils.formatPriceWithCurrencyCode( transactionRequest.getTransactionAmount(),
                transactionRequest.currency.getNumericCode(), getActivity() );
    }

    private boolean isSearchTab() {
        return selectedTab == 1;
    }

    /**
     * Adds pricePlus to the current amount and then each attached article's price times quantity.
     * Example: amount 100, pricePlus 40, one attached article at 5 with quantity 2 gives 100 + 40
     * + 10 = 150.
     */
    private BigDecimal sumTotal( BigDecimal pricePlus, BigDecimal quantity ) {
        BigDecimal total = transactionRequest.getTransactionAmount().add( pricePlus );
        final Set<ArticleItem> attachedItems = ( (CheckoutActivity) getActivity() ).getAttachedArticles();
        for (ArticleItem attachedItem : attachedItems) {
            total = total.add( attachedItem.getPrice().multiply( quantity ) );
        }
        return total;
    }

    private boolean isSameCurrency( CurrencyEnum currencyCode ) {
        return transactionRequest.currency == currencyCode;
    }

    private boolean isSameCurrencyName( String currencyName ) {
        // CurrencyEnum.valueOf throws IllegalArgumentException for a name that is not a constant
        // of the enum.
        return isSameCurrency( CurrencyEnum.valueOf( currencyName ) );
    }

    private boolean isPriceWithinLimit( ArticleItem item, BigDecimal quantity ) {
        BigDecimal total = sumTotal( item.getPrice().multiply( quantity ), quantity );
        try {
            // checkMaxPrice reports an over-limit total by throwing ArithmeticException, which
            // this method turns into false.
            BigDecimalUtils.checkMaxPrice( total );
            return true;
        } catch (ArithmeticException e) {
            // price is too high
        }
        return false;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onResetView() {

    }

    /**
     * Gets the menu resource id.
     */
    protected int getMenuResId() {
        return R.menu.checkout;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_checkout_list;
    }

    public void openOverview() {
        ensureCurrency();

        // The basket text is copied into the request before the request goes into the intent, so
        // the overview sees the current contents.
        transactionRequest.transactionItemDetail = itemBasket.toString();
        final Intent intent = new Intent( getActivity().getApplicationContext(), OverviewActivity.class );
        intent.putExtra( "transaction_request", transactionRequest );
        intent.putExtra( "payment_activity_title_id", R.string.purchase );
        startActivity( intent );
    }

    protected void updateCheckoutState() {
        // The check reads the basket through the transaction request, so the button reflects what
        // will be paid.
        final boolean itemsSelected = !transactionRequest.getItemBasket().getItems().isEmpty();
        if (itemsSelected) {
            btnCheckout.setAmount( getAmountText() );
        } else {
            // Clearing the currency lets the next item added set it again in changeQuantity.
            transactionRequest.currency = null;
            btnCheckout.showNothingSelected();
        }
        btnCheckout.setEnabled( itemsSelected );
    }

    protected SearchListener$SearchProvider<ArticleItem> createSearchProvider() {
        return new SearchListener$SearchProvider<ArticleItem>() {
            @Override
            public List<ArticleItem> getAllItems() {
                // The tab is read at call time, so switching tabs changes the source without
                // creating a new provider.
                return isSearchTab() ? inventoryProvider.getFavoriteItems() : inventoryProvider.getAllItems();
            }

            @Override
            public List<ArticleItem> searchItems( String searchText ) {
                return isSearchTab() ? inventoryProvider.searchFavoriteItems( searchText ) : inventoryProvider.searchItemsByText( searchText );
            }
        };
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        final View rootView = inflater.inflate( getLayoutResId(), container, false );
        // Binds gridView, btnCheckout, emptyView and vatRowsLayout; it must run before those
        // fields are used below.
        Views.inject( this, rootView );

        gridView.setEmptyView( emptyView );

        // cart button setup
        btnCheckout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                openOverview();
            }
        } );

        return rootView;
    }

    /**
     * Creates a list adapter for the list of items. Default implementation uses a {@link CheckoutListAdapter}.
     * 
     * @param items list of items
     * @return list adapter
     */
    protected ArrayAdapter<ArticleItem> createAdapter( List<ArticleItem> items ) {
        // The VAT taxpayer setting is passed to the adapter as its entered-quantity flag.
        boolean enteredQuantity = SettingsHelper.getInstance().isVatTaxpayer();
        return new CheckoutListAdapter( getActivity(), items, itemBasket, this, enteredQuantity);
    }

    protected CheckoutListAdapter$OnItemQuantityChanged$QuantityChange changeQuantity( ArticleItem selectedItem, BigDecimal newQuantity ) {
        CheckoutListAdapter$OnItemQuantityChanged$QuantityChange quantityChanged = changeQuantity( listAdapter, selectedItem, newQuantity );
        if (quantityChanged == CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.QUANTITY_CHANGED) {
            // After a successful change, the list scrolls to the item's row and then updates the
            // amount shown in that row.
            final int pos = listAdapter.getPosition( selectedItem );
            gridView.requestFocusFromTouch();
            gridView.setSelection( pos );
            gridView.post( new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the new selection has been laid out; child indexes
                    // count from the first visible row, e.g. position 12 with first visible 10 is
                    // child 2. A row that is not a CheckoutItemLayout is left alone.
                    int firstVisiblePosition = gridView.getFirstVisiblePosition();
                    View view = gridView.getChildAt( pos - firstVisiblePosition );
                    if (view instanceof CheckoutItemLayout) {
                        CheckoutItemLayout checkoutItemLayout = (CheckoutItemLayout) view;
                        checkoutItemLayout.updateAmount( newQuantity, selectedItem, itemBasket );
                    }
                }
            } );
        }
        return quantityChanged;
    }

    @Override
    public CheckoutListAdapter$OnItemQuantityChanged$QuantityChange changeQuantity( Object source, ArticleItem selectedItem, BigDecimal newQuantity ) {
        // A non-zero value is a change to apply; zero opens the number picker instead.
        if (newQuantity.compareTo( BigDecimal.ZERO ) != 0) {
            // only attached articles may drop below zero
            if (!( (CheckoutActivity) getActivity() ).getAttachedArticles().contains( selectedItem )
                    && itemBasket.getTotalQuantity( selectedItem ).add( newQuantity ).compareTo( BigDecimal.ZERO ) < 0) {
                return CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.QUANTITY_NOT_CHANGED;
            }

            // The first item of an empty transaction (no currency or a zero amount) sets the
            // transaction currency, so its own currency check below passes.
            if (transactionRequest.currency == null || transactionRequest.getTransactionAmount().compareTo( BigDecimal.ZERO ) == 0) {
                transactionRequest.currency = CurrencyEnum.valueOf( selectedItem.getCurrency() );
            }
            final boolean isCurrencyTheSame = isSameCurrencyName( selectedItem.getCurrency() );
            final boolean isPriceWithinLimit = isPriceWithinLimit( selectedItem, newQuantity );

            // A currency mismatch is reported before the price limit when both fail; in either
            // case the basket is left unchanged.
            if (!isCurrencyTheSame || !isPriceWithinLimit) {
                if (!isCurrencyTheSame) {
                    showCurrencyMixWarning();
                    return CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.CURRENCY_MISHMASH;
                } else {
                    showPriceTooHighWarning();
                    return CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.PRICE_TO_HIGH;
                }
            }
            itemBasket.setQuantity( selectedItem, newQuantity );
        } else {
            // show modal number picker
            int decPlaces = selectedItem.getMeasurementUnit().getDecimalPlaces() == null ? 0 : selectedItem.getMeasurementUnit().getDecimalPlaces();
            this.selectedItem = selectedItem;
            // Action 2 means the entered value is the new total, so the current total is shown as
            // the starting text.
            numberPickerDialog = new EnterDecimalNumberDialog( selectedItem, decPlaces, 2, itemBasket.getTotalQuantity( selectedItem ).toPlainString() );
            numberPickerDialog.show( getFragmentManager(), "dialog" );
        }

        // Runs for both branches, including when only the dialog was opened, and both return
        // QUANTITY_CHANGED.
        updateCheckoutState();
        listAdapter.notifyDataSetChanged();
        return CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.QUANTITY_CHANGED;
    }

    public FragmentType getFragmentType() {
        return FragmentType.CHECKOUT;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        inventoryProvider = new InventoryProvider( getActivity() );

        setHasOptionsMenu( true );
        // restore the number picker dialog after recreation
        if (savedInstanceState != null) {
            // After recreation a dialog may still be attached under the "dialog" tag; it is reused
            // only if it implements INumberPickerDialog.
            Fragment existingFragment = getFragmentManager().findFragmentByTag( "dialog" );
            if (existingFragment instanceof INumberPickerDialog) {
                numberPickerDialog = (INumberPickerDialog) existingFragment;
            }
        }
    }

    @Override
    public void onTabSelected( ActionBar.Tab tab, FragmentTransaction tr ) {
        selectedTab = tab.getPosition();
        // items stays null until onActivityCreated, so tab events before then only record the tab.
        if (items != null) {
            items.clear();
            loadItems( items );
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabUnselected( ActionBar.Tab tab, FragmentTransaction tr ) {

    }

    @Override
    public void onTabReselected( ActionBar.Tab tab, FragmentTransaction tr ) {

    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        // No menu is inflated for the cart fragment type, and the search view is set up only for
        // the checkout type.
        if (getFragmentType() != FragmentType.CART) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate( getMenuResId(), menu );

            // Disable bar code scanning menu if camera cannot be used
            MenuItem scanItem = menu.findItem( R.id.action_switch_bar_code );
            if (scanItem != null) {
                // Hides the bar code action on devices without a camera feature.
                if (!getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA )) {
                    scanItem.setVisible( false );
                }
            }

            MenuItem item = menu.findItem( R.id.action_search );
            if (item != null && getFragmentType() == FragmentType.CHECKOUT) {
                searchView = (InventorySearchView) MenuItemCompat.getActionView( item );
                SearchListener<ArticleItem> searchListener = new SearchListener<ArticleItem>( getActivity(), this, searchView, createSearchProvider(),
                        true, getBaseActivity().getSupportActionBar() );
                searchView.setOnQueryTextListener( searchListener );
                searchView.setQueryHint( getString( R.string.search_hint ) );
                MenuItemCompat.setOnActionExpandListener( item, searchListener );
                // Expands the search view when a saved query exists and collapses it otherwise;
                // setQuery with submit true then reruns the search.
                if (!StringUtils.isEmpty( (CharSequence) searchQuery )) {
                    MenuItemCompat.expandActionView( item );
                } else {
                    if (MenuItemCompat.isActionViewExpanded( item )) {
                        MenuItemCompat.collapseActionView( item );
                    }
                }
                searchView.setQuery( StringUtils.isEmpty( (CharSequence) searchQuery ) ? "" : searchQuery, true );
            }
        }
    }

    /**
     * The argument is not used; every outcome just drops the dialog and the selected item.
     */
    protected void resetSelection( CheckoutListAdapter$OnItemQuantityChanged$QuantityChange quantityAndChanged ) {
        numberPickerDialog = null;
        selectedItem = null;
    }

    @Override
    public void onArticleQuantityChanged( ArticleItem item ) {
        // Opens the article detail dialog with the item passed as the "article_item" parcelable
        // argument.
        final ArticleItemDetailDialogFragment articleDialog = new ArticleItemDetailDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable( "article_item", item );
        articleDialog.setArguments( args );
        articleDialog.show( getFragmentManager(), "dialog" );
    }

    protected void handleQuantityEntry( ArticleItem item, int size ) {
        // Zero decimal places means counted units, so changeQuantity adds ONE at once without a
        // dialog; otherwise a dialog opens with action 1, which adds the entered value.
        if (size == 0) {
            changeQuantity( selectedItem, ONE );
            resetSelection( CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.QUANTITY_CHANGED );
        } else {
            // show modal number picker
            numberPickerDialog = new EnterDecimalNumberDialog( item, size, 1 );
            numberPickerDialog.show( getFragmentManager(), "dialog" );
        }
    }

    /**
     * Replaces the shown items with the given ones.
     * 
     * @param set items to show
     */
    protected void fillItems( Set<ArticleItem> set ) {
        items.clear();
        items.addAll( set );
        // Non-checkout fragment types append CheckoutActivity.emptyArticle at the end for VAT
        // taxpayers.
        if (getFragmentType() != FragmentType.CHECKOUT && SettingsHelper.getInstance().isVatTaxpayer()) {
            items.add( CheckoutActivity.emptyArticle );
        }
    }

    protected void askQuantity( ArticleItem item ) {
        MeasurementUnitItem measurementUnit = item.getMeasurementUnit();
        // Both the unit and its decimal places are required; a null in either stops with
        // IllegalStateException before any dialog opens.
        if (measurementUnit == null) {
            throw new IllegalStateException( "Item " + item + " does not have set any MeasurementUnitItem" );
        }
        Integer decPlaces = measurementUnit.getDecimalPlaces();
        if (decPlaces == null) {
            throw new IllegalStateException( "MeasurementUnitItem " + measurementUnit + " does not have set decimal places" );
        }
        handleQuantityEntry( item, decPlaces );
    }

    /**
     * Loads next items and puts them into the specified list. Default implementation uses {@link InventoryProvider#getAllItems()} and {@link InventoryProvider#getFavoriteItems()}.
     * 
     * @param list list to fill
     */
    protected void loadItems( List<ArticleItem> list ) {
        list.clear();
        CharSequence searchText = null;
        // The search text comes from the live search view; before the menu exists it stays null
        // and the unfiltered list is loaded.
        if (searchView != null && searchView.getEditText() != null) {
            searchText = searchView.getEditText().getText();
        }

        // Empty text loads all or favourite items depending on the tab; otherwise the matching
        // search runs on the same source.
        if (StringUtils.isEmpty( searchText )) {
            if (isSearchTab()) {
                list.addAll( inventoryProvider.getFavoriteItems() );
            } else {
                list.addAll( inventoryProvider.getAllItems() );
            }
        } else {
            if (isSearchTab()) {
                list.addAll( inventoryProvider.searchFavoriteItems( searchText.toString() ) );
            } else {
                list.addAll( inventoryProvider.searchItemsByText( searchText.toString() ) );
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_checkout_list;
    }

    @Override
    public void showItems( List<ArticleItem> list ) {
        items.clear();
        items.addAll( list );
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        if (getFragmentType() == FragmentType.CHECKOUT) {
            // Passes the activity's router handler messages for codes 1 to 3 so that dialog
            // buttons reach DialogHandler; done only for the checkout type.
            DialogButtonRouter router = (DialogButtonRouter) getActivity();
            router.dispatchMessage( handler.obtainMessage( 1 ) );
            router.dispatchMessage( handler.obtainMessage( 2 ) );
            router.dispatchMessage( handler.obtainMessage( 3 ) );
        }
        ICheckoutActivity checkoutActivity = (ICheckoutActivity) getActivity();
        // The request and basket must be taken before loading items, creating the adapter and
        // updating the button, since all three use them.
        transactionRequest = checkoutActivity.getTransactionRequest();
        itemBasket = checkoutActivity.getItemBasket();

        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString( "searchString" );
        }

        if (items == null) {
            items = new ArrayList<ArticleItem>();
        }
        loadItems( items );

        // The adapter is kept across calls and stays bound to the same items list.
        if (listAdapter == null) {
            listAdapter = createAdapter( items );
        }

        gridView.setAdapter( listAdapter );
        updateCheckoutState();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        // Saved under the key that onActivityCreated reads back; null when no search view exists.
        outState.putString( "searchString", (searchView != null && searchView.getEditText() != null) ? searchView.getEditText().getText().toString() : null );
    }

    @Override
    public void onResume() {
        super.onResume();

        // unlock navigation menu
        ( (CheckoutActivity) getActivity() ).setDrawerLocked( false );

        updateTitle();
    }

    /**
     * Number picker dialog backed by an {@link EditTextDialogFragment}.
     */
    class EnterDecimalNumberDialog implements INumberPickerDialog {

        final EditTextDialogFragment dialog;

        final int decimalPlaces;

        /**
         * Starts with empty text; handleQuantityEntry uses it with action 1, where the value is
         * added to the current quantity.
         */
        public EnterDecimalNumberDialog( ArticleItem item, int decimalPlaces, int positiveAction ) {
            this( item, decimalPlaces, positiveAction, "" );
        }

        public EnterDecimalNumberDialog( ArticleItem item, int decimalPlaces, int positiveAction, CharSequence initialValue ) {
            EditTextDialogFragment$Builder builder = new EditTextDialogFragment$Builder();
            // The decimal flag is set only when decimals are allowed, and the signed flag only for
            // attached articles, which are the only ones allowed to go negative.
            int inputType = InputType.TYPE_CLASS_NUMBER | (decimalPlaces == 0 ? 0 : InputType.TYPE_NUMBER_FLAG_DECIMAL);

            if ( ( (CheckoutActivity) getActivity() ).getAttachedArticles().contains( item) ) {
                inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }

            builder.setValue( initialValue ).setInputType( inputType ).setSelectText( true ).setShowKeyboard( true ).setInputAlign( 5 )
                    .setNegativeAction( 3 ).setPositiveAction( positiveAction )
                    .setTitle( getString( R.string.select_quantity_title ) ).setMessage( getString( R.string.select_quantity, item.getText(), item.getMeasurementUnit().getText() ) );
            dialog = builder.createFragment();
            this.decimalPlaces = decimalPlaces;
        }

        @Override
        public void show( FragmentManager fm, String tag ) {
            dialog.show( fm, tag );
        }

        @Override
        public BigDecimal getValue() {
            // Empty or unparsable text yields zero, which callers treat as no change; otherwise
            // the value is rounded half up to decimalPlaces, e.g. "2.345" with 2 places gives
            // 2.35.
            CharSequence value = dialog.getText();
            BigDecimal newQuantity;
            if (StringUtils.isEmpty( value )) {
                newQuantity = BigDecimal.ZERO;
            } else {
                try {
                    newQuantity = new BigDecimal( value.toString() );
                    newQuantity = newQuantity.setScale( decimalPlaces, RoundingMode.HALF_UP );
                } catch (NumberFormatException e) {
                    newQuantity = BigDecimal.ZERO;
                }
            }
            return newQuantity;
        }
    }

}
