/*
 * Carries the amount, currency, description and detail of a mobile payment to register.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;

public class McmTransactionRegisterRequest {
    
    public BigDecimal amount;

    public CurrencyEnum currency;

    public String description;

    public String detail;
}
