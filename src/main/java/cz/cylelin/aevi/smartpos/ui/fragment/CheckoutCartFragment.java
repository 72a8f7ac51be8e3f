/*
 * Shows the basket's articles as the checkout list and keeps the list in step with the basket. It
 * listens for basket changes between onStart and onStop. On each change or resume it refills the
 * items, notifies the grid's adapter and updates the checkout state. loadItems builds the list
 * from the basket's keys and, for VAT taxpayers, adds a trailing placeholder row.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import cz.cylelin.aevi.smartpos.adapter.CheckoutCartListAdapter;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity.FragmentType;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.List;
import java.util.Map;

public class CheckoutCartFragment extends CheckoutFragment implements ItemBasket.OnItemBasketChangedListener, CheckoutActivity.ICheckoutFragment {

    /**
     * Handed to each adapter created here. It stays null unless setCheckoutFragment runs before
     * createAdapter.
     */
    private CheckoutFragment checkoutFragment;

    @Override
    protected int getMenuResId() {
        return R.menu.cart;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_checkout_cart_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Binds the inherited vatRowsLayout from this fragment's own layout.
        vatRowsLayout = (LinearLayout) rootView.findViewById(R.id.layout_vat_rows);

        return rootView;
    }

    @Override
    protected ArrayAdapter<ArticleItem> createAdapter(List<ArticleItem> items) {
        return new CheckoutCartListAdapter(
                getActivity(),
                items,
                itemBasket,
                checkoutFragment,
                transactionRequest,
                R.layout.checkout_drawer_cart_item
        );
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.CART;
    }

    @Override
    protected void handleQuantityEntry(ArticleItem selectedItem, int quantityChange) {
        // does nothing at the moment
    }

    public void setCheckoutFragment(CheckoutFragment checkoutFragment) {
        this.checkoutFragment = checkoutFragment;
    }

    @Override
    protected void loadItems(List<ArticleItem> articles) {
        // Clearing first makes repeated calls rebuild the list rather than append to it. For
        // example, two basket articles and a VAT taxpayer give three entries, the last being
        // CheckoutActivity.emptyArticle.
        articles.clear();
        for(Map.Entry<ArticleItem, ?> entry: itemBasket.getItems().entrySet()) {
            articles.add(entry.getKey());
        }

        if(SettingsHelper.getInstance().isVatTaxpayer()) {
            articles.add(CheckoutActivity.emptyArticle);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_checkout_list;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the removal in onStop, so a stopped fragment gets no basket callbacks.
        itemBasket.addOnItemBasketChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        itemBasket.removeOnItemBasketListener(this);
    }

    @Override
    public void onItemBasketChanged() {
        // The cast assumes the grid's adapter is the ArrayAdapter built by createAdapter.
        fillItems(itemBasket.getItems().keySet());
        ((ArrayAdapter<ArticleItem>) gridView.getAdapter()).notifyDataSetChanged();

        updateCheckoutState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on resume because basket changes made while stopped were not delivered.
        onItemBasketChanged();
    }
}
