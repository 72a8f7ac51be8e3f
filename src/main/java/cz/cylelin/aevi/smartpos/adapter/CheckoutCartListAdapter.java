/*
 * Backs the checkout cart list. Each ArticleItem row is a reused or newly inflated
 * BasketArticleItemView wired to the basket and quantity listener. The
 * CheckoutActivity.emptyArticle placeholder is drawn instead as a VAT summary table, or as an
 * empty view while the basket is empty. Basket changes arrive through onItemBasketChanged and
 * reach notifyDataSetChanged, which only passes a redraw on to ArrayAdapter when the basket's item
 * map differs from the copy kept from the previous redraw.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasketQuantity;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.view.BasketArticleItemView;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator;
import cz.cylelin.aevi.smartpos.vat.CashReceiptVatRecord;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for shown the selected articles at the checkout screen.
 */
public class CheckoutCartListAdapter extends ArrayAdapter<ArticleItem> implements AdapterView.OnItemClickListener, ItemBasket.OnItemBasketChangedListener {
	private int rowLayoutId;
	private final CheckoutCartListAdapter$OnItemQuantityChanged changeListener;
	private final ItemBasket basket;
	private final LayoutInflater inflater;
	private final TransactionRequest request;
	/**
	 * Null until the first notifyDataSetChanged; a Map never equals null, so that first call
	 * always redraws.
	 */
	private Map<ArticleItem, ItemBasketQuantity> lastItems;

	/**
	 * Constructor of the adapter for list of the basket items at the checkout screen.
	 *
     * @param activity the parent activity.
     * @param items items to display
     * @param basket item basket
     * @param changed callback for article quantity changed
     * @param request transaction request
     * @param rowLayout layout.xml with the items display preferences
     */
	public CheckoutCartListAdapter(final FragmentActivity activity, final List<ArticleItem> items,
			final ItemBasket basket, final CheckoutCartListAdapter$OnItemQuantityChanged changed, final TransactionRequest request, final int rowLayout) {
		super(activity, rowLayout, items);
		this.rowLayoutId = rowLayout;
		this.changeListener = changed;
		this.basket = basket;
		this.inflater = activity.getLayoutInflater();
		this.request = request;
	}

	/**
	 * Helper method to create cash receipt calculator for selected country.
	 *
	 * @return cash receipt calculator
	 */
	private CashReceiptCalculator getCalculator(){
		// A company with no country set falls back to CountryEnum.OTHER's calculator.
		final SettingsHelper m_settings = SettingsHelper.getInstance();
		CountryEnum country = m_settings.getCompanyCountry();
		if(country == null)
			country = CountryEnum.OTHER;
		return country.getCashReceiptCalculator();
	}

	/**
	 * Each ItemBasketQuantity goes through its own constructor while the ArticleItem keys stay the
	 * same objects, so lastItems is a separate map from the live basket map it is later compared
	 * against.
	 */
	private Map<ArticleItem, ItemBasketQuantity> copyItems(Map<ArticleItem, ItemBasketQuantity> items ){
        final int size = items.size();
        final Map<ArticleItem, ItemBasketQuantity> newItems = new HashMap<ArticleItem, ItemBasketQuantity>( size );
        for( final Map.Entry<ArticleItem, ItemBasketQuantity> item : items.entrySet() ) {
            newItems.put( item.getKey(), new ItemBasketQuantity( item.getValue() ) );
        }
        return newItems;
    }

	/**
	 * This method adds a VAT summary row per VAT rate to checkout screen
	 *
	 * @param vatTableLayout a {@link LinearLayout} to add the summary rows to
	 */
	private void addVatRows(final LinearLayout vatTableLayout) {

		// VAT totals come from the inventory's attached articles, not from this adapter's item
		// list, with the payment method fixed to CARD and VAT inclusion taken from settings.
		InventoryProvider inv = new InventoryProvider(vatTableLayout.getContext());
		final CashReceiptCalculator.CashReceiptData data = new CashReceiptCalculator.CashReceiptData()
				.setArticleItems( inv.getAttachedArticles())
				.setPaymentMethod(PaymentMethodEnum.CARD)
				.setWithVat(SettingsHelper.getInstance().isVatTaxpayer())
				.setRequest( request );

		final CashReceiptAmounts amounts = getCalculator().calculate(data);

		// Sorts the record list returned by getVatRecords in place, so rows are added from lowest
		// to highest rate.
		Collections.sort(amounts.getVatRecords(), new CheckoutCartListAdapter$1(this));

		for(CashReceiptVatRecord vatRec : amounts.getVatRecords()){
			// Inflated without attaching, then added explicitly at the end of the loop.
			final View row = inflater.inflate( R.layout.checkout_cart_fragment_vat_row, vatTableLayout, false );
			final TextView label = (TextView)row.findViewById(R.id.vat_label);
			final TextView value = (TextView)row.findViewById(R.id.vat_value);

			// One row per rate: the label shows the formatted percentage, and the value shows the
			// VAT amount with the request currency's symbol.
			label.setText(getContext().getString(R.string.vat_overview_total_label, FormatUtils.formatPercent(vatRec.getVatRate())));
			value.setText(FormatUtils.formatPriceWithCurrencySymbol(vatRec.getVatAmount(), request.currency.getSymbol(), getContext()));

			vatTableLayout.addView(row);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleItem item = getItem(position);
		final View view;
		// An identity check: only the shared placeholder instance is drawn as the VAT table.
		if (item == CheckoutActivity.emptyArticle) {
			if(basket.getItems().isEmpty()) {
				view = new View(this.getContext());
			} else {
				final LinearLayout vatTableLayout = (LinearLayout) inflater.inflate(R.layout.vat_table_layout, parent, false);
				// Clears whatever children the vat_table_layout XML declares, so that only the
				// computed VAT rows remain.
				vatTableLayout.removeAllViews();
				addVatRows(vatTableLayout);
				view = vatTableLayout;
			}
		} else {
			final BasketArticleItemView itemView;
			// Requires the exact class, so the placeholder's LinearLayout or plain View is never
			// reused as an article row.
			if(convertView != null && convertView.getClass() == BasketArticleItemView.class) {
				itemView = (BasketArticleItemView) convertView;
			} else {
				itemView = (BasketArticleItemView) inflater.inflate(rowLayoutId, parent, false);
				// The basket and listener are set only when a row is inflated; reused rows keep
				// those they got then.
				itemView.setItemBasket(basket);
				itemView.setListener(changeListener);
			}
			itemView.setArticle(item);
			view = itemView;
		}
		return view;
	}

	@Override
    public void notifyDataSetChanged() {
        final Map<ArticleItem, ItemBasketQuantity> items = basket.getItems();
        // Compares basket contents with the last copy; an unchanged basket skips the redraw
        // entirely.
        if( !items.equals( lastItems ) ) {
            LogUtils.verbose( "CheckoutCartListAdapter", "current and last items are not equal. Calling super.notifyDataSetChanged()" );
            lastItems = copyItems( items );
            super.notifyDataSetChanged();
        } else {
            LogUtils.verbose( "CheckoutCartListAdapter", "current and last items are equal. Skipping call to super.notifyDataSetChanged()" );
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ArticleItem ai = getItem(position);
		// Removes the row from the adapter's list only; the basket is left as it is.
		// ArrayAdapter.remove notifies through the override above, which redraws only if the
		// basket differs from lastItems.
		remove(ai);
	}

	@Override
	public void onItemBasketChanged() {
		// Routes basket callbacks through the same comparison as every other notification.
		notifyDataSetChanged();
	}
}
