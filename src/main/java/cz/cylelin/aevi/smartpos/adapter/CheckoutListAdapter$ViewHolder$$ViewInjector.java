/*
 * Binds and unbinds the two extra TextViews of CheckoutListAdapter's ViewHolder, after the
 * InventoryListAdapter injector has handled the inherited fields. inject throws
 * IllegalStateException when a view id is missing from source. A missing price total view stops it
 * before the count view is looked up.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class CheckoutListAdapter$ViewHolder$$ViewInjector
{
    public static void inject( Views.Finder finder, CheckoutListAdapter$ViewHolder holder, Object source )
    {
        // Parent fields are bound first, so a failure there throws before these views are
        // searched.
        InventoryListAdapter$ViewHolder$$ViewInjector.inject( finder, holder, source );
        View view = finder.findById( source, R.id.text_item_price_total );
        if( view == null ) {
            throw new IllegalStateException( "Required view with id '2131230893' for field 'textViewPriceTotal' was not found. If this field binding is optional add '@Optional'." );
        } else {
            holder.priceTotalView = (TextView)view;
            view = finder.findById( source, R.id.text_item_count );
            if( view == null ) {
                throw new IllegalStateException( "Required view with id '2131230891' for field 'textViewCount' was not found. If this field binding is optional add '@Optional'." );
            } else {
                holder.countView = (TextView)view;
                return;
            }
        }
    }

    public static void reset( CheckoutListAdapter$ViewHolder holder )
    {
        // The parent reset runs first, then both fields added here are cleared.
        InventoryListAdapter$ViewHolder$$ViewInjector.reset( holder );
        holder.priceTotalView = null;
        holder.countView = null;
    }
}
