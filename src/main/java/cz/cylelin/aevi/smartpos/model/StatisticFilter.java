package cz.cylelin.aevi.smartpos.model;

import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.Date;

/**
 * Class transition object that holds setting informations to filter the statistics
 */
public class StatisticFilter {

    /**
     * Filter earliest date for statistic transactions
     */
    public Date dateFrom;

    /**
     * Filter the latest date for statistic transactions
     */
    public Date dateTo;

    /**
     * Filter type of transaction
     */
    public TransactionTypeEnum type;

    /**
     * Filter the status of transaction
     */
    public TransactionStatesEnum state;

    /**
     * Filter for currency of transaction
     */
    public CurrencyEnum currency;

    /**
     * Filter type of payment method
     */
    public PaymentMethodEnum method = PaymentMethodEnum.CARD;

}
