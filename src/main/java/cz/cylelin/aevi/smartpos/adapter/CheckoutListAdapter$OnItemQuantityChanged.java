package cz.cylelin.aevi.smartpos.adapter;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

import java.math.BigDecimal;

public interface CheckoutListAdapter$OnItemQuantityChanged
{

    /**
     * Invoked when quantity of articles in basket changes
     *
     * @param adapter        source adapter
     * @param item           changed article item
     * @param backedQuantity change of the quantity
     * @return result of the change
     */
    CheckoutListAdapter$OnItemQuantityChanged$QuantityChange changeQuantity( Object adapter, ArticleItem item,
                                                                             BigDecimal backedQuantity );
}
