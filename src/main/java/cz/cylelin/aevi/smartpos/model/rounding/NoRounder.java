/*
 * Returns each value unchanged, null included, and reports 0 decimal places.
 */
package cz.cylelin.aevi.smartpos.model.rounding;

import java.math.BigDecimal;

/**
 * Doesn't perform any rounding
 */
public class NoRounder implements Rounder {

    @Override
    public BigDecimal round(BigDecimal value) {
        return value;
    }

    @Override
    public int getDecimalPlaces() {
        return 0;
    }
}
