/*
 * Rounds amounts to two decimal places through BigDecimalUtils.roundToScale, throws
 * IllegalArgumentException for null and reports 2 decimal places, which is the same behaviour as
 * DefaultRounder.
 */
package cz.cylelin.aevi.smartpos.model.rounding;

import cz.cylelin.aevi.smartpos.util.BigDecimalUtils;

import java.math.BigDecimal;

public class EURCurrencyRounder implements Rounder {

    private static final int ROUNDING = BigDecimal.ROUND_HALF_UP;

    private static final int SCALE = 2;

    @Override
    public BigDecimal round(BigDecimal value) {
        if (value == null) {
            throw new IllegalArgumentException("Null value can't be rounded");
        }
        return BigDecimalUtils.roundToScale(value, SCALE);
    }

    @Override
    public int getDecimalPlaces() {
        return SCALE;
    }
}
