/*
 * Outcomes returned by OnItemQuantityChanged.changeQuantity for a requested change.
 */
package cz.cylelin.aevi.smartpos.adapter;

public enum CheckoutListAdapter$OnItemQuantityChanged$QuantityChange
{

    QUANTITY_CHANGED,
    CURRENCY_MISHMASH,
    PRICE_TO_HIGH,
    QUANTITY_NOT_CHANGED
}
