package cz.cylelin.aevi.smartpos.model.rounding;

import java.math.BigDecimal;

/**
 * Rounds amount values according to currency.
 */
public interface Rounder {

    /**
     * @return Rounded value
     */
    BigDecimal round(BigDecimal value);

    /**
     * @return the number of decimal places of rounded values
     */
    int getDecimalPlaces();
}
