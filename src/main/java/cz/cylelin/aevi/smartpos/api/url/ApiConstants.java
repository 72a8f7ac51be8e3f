/*
 * Holds the Czech koruna currency, used when a purchase URI gives no currency code.
 */
package cz.cylelin.aevi.smartpos.api.url;

import java.util.Currency;

public class ApiConstants {
    public static final Currency currency = Currency.getInstance("CZK");
}
