/*
 * Contract for the object kept in a CheckoutItem's tag, which refills the row from an article, the
 * basket, an optional quantity listener and a flag.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import cz.cylelin.aevi.smartpos.adapter.CheckoutListAdapter$OnItemQuantityChanged;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;

public abstract interface CheckoutItem$IViewHolder
{
  public abstract void bind(ArticleItem item, ItemBasket basket, CheckoutListAdapter$OnItemQuantityChanged quantityListener, boolean flag);
}
