/*
 * Chooses a Rounder and a list of cash denominations for a currency. Denominations come from the
 * app profile when it defines them. Otherwise a fixed fallback list per currency is used. The
 * instance holds no fields, so the singleton only provides a shared access point.
 */
package cz.cylelin.aevi.smartpos.helpers;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.rounding.CZKCurrencyRounder;
import cz.cylelin.aevi.smartpos.model.rounding.EURCurrencyRounder;
import cz.cylelin.aevi.smartpos.model.rounding.Rounder;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.util.NoSuchElementException;

/**
 * Provides centralized access to rounders and currency denominations
 */
public class CurrencyHelper {

    private static CurrencyHelper instance = null;

    public static CurrencyHelper getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new CurrencyHelper();
        }
        return instance;
    }

    /**
     * Obtains the rounder for currency
     */
    public Rounder getRounder(CurrencyEnum currencyEnum) {
        Rounder rounder;
        switch (currencyEnum) {
            case CZK:
                rounder = new CZKCurrencyRounder();
                break;
            // Every currency other than CZK, including EUR itself, gets the EUR rounder.
            default:
                rounder = new EURCurrencyRounder();
        }
        return rounder;
    }

    /**
     * Obtains currency denomination for currency
     */
    public BigDecimal[] getDenominations(CurrencyEnum currencyEnum) {
        BigDecimal[] denominations;
        try {
            denominations = SmartPosApp.getProfile().getNominals(currencyEnum);
        } catch (NoSuchElementException ex) {
            // if no denominations defined in profile, use fallback hardcoded ones
            switch (currencyEnum) {
                case CZK:
                    // Fallback lists are in ascending order and a new array is built on each call.
                    // A currency other than CZK or EUR gets an empty array, which means no
                    // denominations.
                    denominations = new BigDecimal[]{new BigDecimal(50), new BigDecimal(100), new BigDecimal(200), new BigDecimal(500), new BigDecimal(1000), new BigDecimal(2000)};
                    break;
                case EUR:
                    denominations = new BigDecimal[]{new BigDecimal("0.05"), new BigDecimal("0.2"), new BigDecimal("0.5"), new BigDecimal(5), new BigDecimal(10), new BigDecimal(50)};
                    break;
                default:
                    denominations = new BigDecimal[]{};
            }
        }
        return denominations;
    }
}
