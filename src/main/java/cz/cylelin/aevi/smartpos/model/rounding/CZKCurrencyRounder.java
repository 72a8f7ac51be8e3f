/*
 * Rounds amounts to whole units with half-up rounding, so 12.50 becomes 13, 12.49 becomes 12 and
 * -12.50 becomes -13. Null input throws IllegalArgumentException, and getDecimalPlaces reports 0.
 */
package cz.cylelin.aevi.smartpos.model.rounding;

import java.math.BigDecimal;

/**
 * Rounds to whole units
 */
public class CZKCurrencyRounder implements Rounder {

    private static final int ROUNDING = BigDecimal.ROUND_HALF_UP;

    private static final int SCALE = 0;

    @Override
    public BigDecimal round(BigDecimal value) {
        if (value == null) {
            throw new IllegalArgumentException("Null value can't be rounded");
        }
        BigDecimal resultMoney = value.setScale(SCALE, ROUNDING);
        return resultMoney;
    }

    @Override
    public int getDecimalPlaces() {
        return SCALE;
    }
}
