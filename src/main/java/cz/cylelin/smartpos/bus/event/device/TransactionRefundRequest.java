/*
 * Same shape as the purchase request; a separate class lets subscribers tell a refund from a
 * purchase by type alone, since Otto dispatches on the event's class.
 */
package cz.cylelin.smartpos.bus.event.device;

import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;

/**
 * Posted by the app to refund the amount to the card.
 */
public class TransactionRefundRequest {

    public final BigDecimal amount;

    public final CurrencyEnum currency;

    public final String variableSymbol;

    public TransactionRefundRequest(BigDecimal amount, CurrencyEnum currency, String variableSymbol) {
        this.amount = amount;
        this.currency = currency;
        this.variableSymbol = variableSymbol;
    }

    @Override
    public String toString() {
        return "TransactionRefundRequest{amount=" + amount + ", currency=" + currency + ", variableSymbol='" + variableSymbol + "'}";
    }
}
