/*
 * A row that can react to an amount change for an article in a basket, as CheckoutItem does.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;

import java.math.BigDecimal;

public abstract interface CheckoutItemLayout
{
  public abstract void updateAmount(BigDecimal amount, ArticleItem item, ItemBasket basket);
}
