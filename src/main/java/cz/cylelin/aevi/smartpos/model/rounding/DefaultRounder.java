/*
 * Rounds amounts to two decimal places through BigDecimalUtils.roundToScale, rejects null with
 * IllegalArgumentException, and reports 2 as its number of decimal places.
 */
package cz.cylelin.aevi.smartpos.model.rounding;

import cz.cylelin.aevi.smartpos.util.BigDecimalUtils;

import java.math.BigDecimal;

/**
 * Default rounder. Values are rounded to two decimal places.
 */
public class DefaultRounder implements Rounder {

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
