/*
 * Amount checks and rounding on BigDecimal values, where results do not depend on how many
 * trailing zeros a value carries.
 */
package cz.cylelin.aevi.smartpos.util;

import cz.cylelin.aevi.smartpos.core.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Helpers for amounts.
 */
public class BigDecimalUtils {

    /**
     * @throws ArithmeticException when the amount is above {@link Constants#maxAmount}
     */
    public static void checkMaxPrice(BigDecimal amount) {
        // compareTo ignores scale, so 100.00 and 100 compare as equal; an amount equal to the
        // maximum passes.
        if (amount.compareTo(Constants.maxAmount) > 0) {
            throw new ArithmeticException("Amount " + amount.toPlainString() + " exceeds the maximum " + Constants.maxAmount);
        }
    }

    /**
     * Rounds half up, e.g. 12.345 to scale 2 gives 12.35.
     */
    public static BigDecimal roundToScale(BigDecimal value, int scale) {
        // For example, -12.345 to scale 2 gives -12.35, since HALF_UP rounds away from zero.
        return value.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * True when the value has no fraction, whatever its scale (12.00 is whole).
     */
    public static boolean isWholeNumber(BigDecimal value) {
        // Zero is decided by signum alone. A scale of zero or less means no digits after the
        // point. Otherwise trailing zeros are stripped: 12.00 becomes 12 with scale 0 and is
        // whole, while 12.50 becomes 12.5 with scale 1 and is not.
        return value.signum() == 0 || value.scale() <= 0 || value.stripTrailingZeros().scale() <= 0;
    }
}
