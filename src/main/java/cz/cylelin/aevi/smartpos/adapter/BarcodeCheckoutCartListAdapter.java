/*
 * Adds a second filter in front of CheckoutCartListAdapter's basket comparison. The VAT-payer
 * setting decides whether notifications pass straight through. super.notifyDataSetChanged() here
 * runs the parent's override, so even a notification that passes is dropped if the basket map
 * equals the parent's last copy.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.support.v4.app.FragmentActivity;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.List;

/**
 * Checkout cart adapter used for barcode checkout.
 */
public class BarcodeCheckoutCartListAdapter extends CheckoutCartListAdapter {

	private static final String tag = LogUtils.getTag( BarcodeCheckoutCartListAdapter.class );

	private final boolean vatTaxPayer;
	/**
	 * Starts at 0, so a first call with an empty list and no attached articles causes no redraw.
	 */
	private int lastCount;

	public BarcodeCheckoutCartListAdapter(FragmentActivity activity, List<ArticleItem> items,
										  ItemBasket basket, CheckoutCartListAdapter$OnItemQuantityChanged changed,
										  TransactionRequest request, int rowLayout) {
		super(activity, items, basket, changed, request, rowLayout);
		// Read once at construction; a later settings change only takes effect in a new adapter.
		vatTaxPayer = SettingsHelper.getInstance().isVatTaxpayer();
	}


	// For non VAT payers the list is redrawn only when the item count changed
	// or when one of the items has an attached article.
	@Override
	public void notifyDataSetChanged() {
		if (vatTaxPayer){
			LogUtils.verbose( tag, "notifyDataSetChanged for vat tax payer" );
			super.notifyDataSetChanged();
		} else {
			int count = getCount();
			LogUtils.verbose( tag, "notifyDataSetChanged with count="+count+" when lastCount="+lastCount );
			if (count != lastCount){
				lastCount = count;
				super.notifyDataSetChanged();
			} else {
				for (int i = 0; i < count; i++){
					ArticleItem item = getItem( i );
					if (item.getAttachedArticle() != null){
						LogUtils.verbose( tag, "forcing notifyDataSetChanged because there is an attached article item='"+item.getAttachedArticle()+"'" );
						super.notifyDataSetChanged();
						// Returns after the first attached article, so at most one redraw per
						// call.
						return;
					}
				}
			}
		}
	}
}
