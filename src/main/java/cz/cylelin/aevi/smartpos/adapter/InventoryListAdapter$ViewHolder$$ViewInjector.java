/*
 * Binds the four views of an inventory row holder by looking each one up by resource id in the
 * source, and reset clears those references again. Every lookup is required: a missing view throws
 * IllegalStateException naming the field.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

@SuppressWarnings("unused")
public class InventoryListAdapter$ViewHolder$$ViewInjector {
    /**
     * Lookups run in the order name, price per item, item image, favorite icon. If a later view is
     * missing, the fields set before it stay assigned on the target when the exception is thrown.
     */
    public static void inject(Views.Finder finder, final InventoryListAdapter$ViewHolder target, Object source) {
        View view;
        view = finder.findById(source, R.id.text_item_name);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230890' for field 'textViewItemName' was not found. If this field binding is optional add '@Optional'.");
        }
        target.nameView = (TextView) view;
        view = finder.findById(source, R.id.text_item_price_per_item);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230898' for field 'textViewPricePerItem' was not found. If this field binding is optional add '@Optional'.");
        }
        target.priceView = (TextView) view;
        view = finder.findById(source, R.id.image_item_image);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230896' for field 'imageViewItemImage' was not found. If this field binding is optional add '@Optional'.");
        }
        target.imageView = (ImageView) view;
        view = finder.findById(source, R.id.image_favorite);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230897' for field 'imageFavorite' was not found. If this field binding is optional add '@Optional'.");
        }
        target.favoriteView = (ImageView) view;
    }

    /**
     * Nulls every bound view so the holder no longer refers to the row's views; unlike inject,
     * this cannot fail.
     */
    public static void reset(InventoryListAdapter$ViewHolder target) {
        target.nameView = null;
        target.priceView = null;
        target.imageView = null;
        target.favoriteView = null;
    }
}
