package cz.cylelin.smartpos;

import java.util.HashMap;
import java.util.Map;

public enum CurrencyEnum {
    CZK(203),
    EUR(978),
    GBP(826),
    USD(840),
    HUF(348),
    PLN(985);

    private final int numericCode;
    /**
     * Filled once at class load. Numeric codes must stay unique or a later constant would replace
     * an earlier one.
     */
    private static Map<Integer, CurrencyEnum> byNumericCode = new HashMap<>();

    static {
        for (CurrencyEnum currencyEnum : values()) {
            byNumericCode.put(currencyEnum.numericCode, currencyEnum);
        }
    }

    private CurrencyEnum(int numericCode) {
        this.numericCode = numericCode;
    }

    /**
     * Returns null for an unknown code, and auto-unboxing is not involved because the argument is
     * a primitive.
     */
    public static CurrencyEnum fromNumericCode(int numericCode) {
        return byNumericCode.get(numericCode);
    }

    public int getNumericCode() {
        return numericCode;
    }

    /**
     * The currency's symbol in the default locale, e.g. "$" for USD; the ISO code where the locale
     * has no symbol of its own.
     */
    public String getSymbol() {
        return java.util.Currency.getInstance(name()).getSymbol();
    }
}
