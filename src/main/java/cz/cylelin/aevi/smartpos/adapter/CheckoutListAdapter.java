package cz.cylelin.aevi.smartpos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.List;

public class CheckoutListAdapter extends ArrayAdapter<ArticleItem>
{

    /**
     * Constructor of the adapter for list of the basket items at the checkout screen.
     *
     * @param activity        the parent activity.
     * @param items           items to display
     * @param basket          item basket with all articles
     * @param quantityChanged callback for article quantity changed
     * @param showDetails     Flag indicating if detailed info
     *                        about item's purchased quantity,
     *                        price and measurement units is displayed
     */
    public CheckoutListAdapter( final Activity activity, final List<ArticleItem> items,
                                final ItemBasket basket, final CheckoutListAdapter$OnItemQuantityChanged quantityChanged, final boolean showDetails )
    {
        super( activity, R.layout.checkout_list_item, items );
        this.quantityListener = quantityChanged;
        this.basket = basket;
        this.inflater = activity.getLayoutInflater();
        this.showDetails = showDetails;
    }

    /**
     * Binds click listeners to the child views of {@code convertView}.
     *
     * @param convertView current view
     * @param articleItem current article item
     */
    private void bindClickListeners( final View convertView, final ArticleItem articleItem )
    {
        // With no quantity listener the row gets no click handlers, so it is read-only.
        if( quantityListener != null ) {
            // A new listener each time, bound to this position's article, so a recycled view never
            // keeps the previous article.
            final View.OnClickListener clickListener = new CheckoutListAdapter$1( this, articleItem, convertView );
            convertView.findViewById( R.id.btn_minus ).setOnClickListener( clickListener );
            convertView.findViewById( R.id.btn_plus ).setOnClickListener( clickListener );
            convertView.findViewById( R.id.image_item_image ).setOnClickListener( clickListener );
            convertView.findViewById( R.id.text_item_count ).setOnClickListener( clickListener );
        }
    }

    @Override
    public View getView( final int position, final View convertView, final ViewGroup parent )
    {
        final ArticleItem articleItem = getItem( position );
        View view = convertView;
        // The holder is created and bound once on inflation. A recycled view is rebound to the new
        // article through its tag.
        if( convertView == null ) {
            view = inflater.inflate( R.layout.checkout_list_item, parent, false );
            view.setTag( new CheckoutListAdapter$ViewHolder( view, articleItem, basket, showDetails ) );
        } else {
            ( (CheckoutListAdapter$ViewHolder)view.getTag() ).bind( articleItem, basket, null, false );
        }
        bindClickListeners( view, articleItem );
        return view;
    }

    final ItemBasket basket;

    final CheckoutListAdapter$OnItemQuantityChanged quantityListener;

    private final boolean showDetails;

    private final LayoutInflater inflater;
}
