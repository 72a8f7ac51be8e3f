/*
 * Holds the two quantity parts of one basket entry. ItemBasket changes them directly through the
 * package-private fields, and equality compares the values by number, ignoring scale.
 */
package cz.cylelin.aevi.smartpos.model.transaction;

import java.math.BigDecimal;

/**
 * How many of one article are in the basket: bought as the article itself, and added as the
 * attached article of other articles in the basket (e.g. a bottle deposit).
 */
public class ItemBasketQuantity {

    BigDecimal quantity = BigDecimal.ZERO;
    BigDecimal attachedQuantity = BigDecimal.ZERO;

    ItemBasketQuantity() {
    }

    /**
     * Shares the immutable BigDecimal values; later changes reassign the fields, so neither copy
     * affects the other.
     */
    public ItemBasketQuantity(ItemBasketQuantity source) {
        this.quantity = source.quantity;
        this.attachedQuantity = source.attachedQuantity;
    }

    /**
     * The article's own quantity plus the quantity it is attached with.
     */
    public BigDecimal getTotalQuantity() {
        return quantity.add(attachedQuantity);
    }

    boolean isEmpty() {
        return quantity.signum() == 0 && attachedQuantity.signum() == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemBasketQuantity)) {
            return false;
        }
        ItemBasketQuantity that = (ItemBasketQuantity) o;
        // compareTo ignores scale, so 2 and 2.00 are equal here, although BigDecimal.equals would
        // call them different.
        return quantity.compareTo(that.quantity) == 0 && attachedQuantity.compareTo(that.attachedQuantity) == 0;
    }

    @Override
    public int hashCode() {
        // Strips trailing zeros so that 2 and 2.00, equal above, give the same hash.
        return 31 * quantity.stripTrailingZeros().hashCode() + attachedQuantity.stripTrailingZeros().hashCode();
    }
}
