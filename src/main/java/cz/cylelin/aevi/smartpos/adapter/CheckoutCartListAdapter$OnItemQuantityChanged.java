package cz.cylelin.aevi.smartpos.adapter;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

/**
 * Adds a per-article callback to the quantity-change contract it extends.
 */
public interface CheckoutCartListAdapter$OnItemQuantityChanged extends CheckoutListAdapter$OnItemQuantityChanged
{
    /**
     * Invoked when quantity of articles in basket changes
     * @param item ArticleItem changed article item
     */
    void onArticleQuantityChanged( ArticleItem item );
}
