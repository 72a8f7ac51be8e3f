/*
 * Immutable request event carrying the amount, the currency and an optional variable symbol.
 * Nothing here checks the amount's sign or scale, and toString prints a missing symbol as 'null'
 * in quotes.
 */
package cz.cylelin.smartpos.bus.event.device;

import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;

/**
 * Posted by the app to pay the amount by card; the variable symbol may be null.
 */
public class TransactionPurchaseRequest {

    public final BigDecimal amount;

    public final CurrencyEnum currency;

    public final String variableSymbol;

    public TransactionPurchaseRequest(BigDecimal amount, CurrencyEnum currency, String variableSymbol) {
        this.amount = amount;
        this.currency = currency;
        this.variableSymbol = variableSymbol;
    }

    @Override
    public String toString() {
        return "TransactionPurchaseRequest{amount=" + amount + ", currency=" + currency + ", variableSymbol='" + variableSymbol + "'}";
    }
}
