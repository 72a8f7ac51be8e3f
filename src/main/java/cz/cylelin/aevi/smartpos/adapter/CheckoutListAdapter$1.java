/*
 * One instance is bound to the minus, plus, image and count views of a row. It snapshots the
 * article's total basket quantity, asks the adapter's quantity listener to apply the change, and
 * reads the quantity again to see what actually changed.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.ui.view.CheckoutItem;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;

/**
 * Changes the quantity of an article: minus button by -1, count text by 0, other views by +1.
 */
class CheckoutListAdapter$1 implements View.OnClickListener
{
    final CheckoutListAdapter adapter;

    final ArticleItem articleItem;

    final View convertView;

    CheckoutListAdapter$1( final CheckoutListAdapter adapter, final ArticleItem articleItem, final View convertView )
    {
        this.adapter = adapter;
        this.articleItem = articleItem;
        this.convertView = convertView;
    }

    @Override
    public void onClick( View view )
    {
        final BigDecimal qty = this.adapter.basket.getTotalQuantity( articleItem );
        final int change =
            view.getId() == R.id.btn_minus ? -1 : ( view.getId() == R.id.text_item_count ? 0 : 1 );
        this.adapter.quantityListener.changeQuantity( this.adapter, articleItem, new BigDecimal( change ) );
        // This is the difference, not the new total: 3 before and 4 after gives 1. If the listener
        // applies nothing, the difference is 0 and the row is not updated.
        final BigDecimal newQty = this.adapter.basket.getTotalQuantity( articleItem ).add( qty.negate() );
        // compareTo ignores scale, so 0.00 counts as zero too.
        if( newQty.compareTo( BigDecimal.ZERO ) != 0 ) {
            ( (CheckoutItem)convertView ).updateAmount( newQty, articleItem, this.adapter.basket );
        }
    }
}
