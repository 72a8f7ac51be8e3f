/*
 * Wraps one FinancialRequest and maps its fields to the app's own values: transaction type, title
 * string resource, currency enum and a two-decimal amount. Any lookup that cannot map the request
 * throws ApiException carrying the request and a TransactionErrorCode, so the failure is reported
 * against that request. ensureNoCashOut and checkAmount return nothing and only throw. The helper
 * holds no state besides the request.
 */
package cz.cylelin.aevi.smartpos.helpers;

import com.telbelia.payment.FinancialRequest;
import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.TransactionErrorCode;

import cz.cylelin.aevi.smartpos.api.url.ApiException;
import cz.cylelin.aevi.smartpos.api.url.UrlCloseBatchRequest;
import cz.cylelin.aevi.smartpos.util.BigDecimalUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.math.BigDecimal;
import java.util.Currency;

public class ApiRequestHelper {

    private final FinancialRequest request;

    public ApiRequestHelper(FinancialRequest request) {
        this.request = request;
    }

    public TransactionTypeEnum getTransactionType() throws ApiException {
        // A null transaction type is accepted only when the request's runtime class is exactly
        // UrlCloseBatchRequest, because getClass is compared and not instanceof. A subclass, or
        // any other request with no type, falls through to the exception below.
        if (request.getTransactionType() == null) {
            if (request.getClass() == UrlCloseBatchRequest.class) {
                return TransactionTypeEnum.CLOSE_BATCH;
            }
        } else {
            switch (request.getTransactionType()) {
                case PAYMENT:
                    return TransactionTypeEnum.PURCHASE;
                case REFUND:
                    return TransactionTypeEnum.REFUND;
                case REVERSAL:
                    return TransactionTypeEnum.REVERSE;
                default:
                    // just break
            }
        }
        // Reached both for a null type on a non close-batch request and for any type the switch
        // does not map.
        throw new ApiException("Not supported transaction type:" + request.getTransactionType() + ".", request, TransactionErrorCode.TRANSACTION_TYPE_NOT_SUPPORTED);
    }

    public void ensureNoCashOut() throws ApiException {
        if (request instanceof PaymentRequest) {
            BigDecimal cashOut = ((PaymentRequest) request).getCashOutAmount();
            // Only PaymentRequest carries cash-out. A null value or zero passes, and compareTo
            // treats 0.00 as zero. Any positive cash-out is rejected as an unsupported transaction
            // type.
            if (cashOut != null && cashOut.compareTo(BigDecimal.ZERO) > 0) {
                throw new ApiException("Cash-out not supported by mPOS application", request, TransactionErrorCode.TRANSACTION_TYPE_NOT_SUPPORTED);
            }
        }
    }

    public void checkAmount(BigDecimal amount) throws ApiException {
        try {
            BigDecimalUtils.checkMaxPrice(amount);
        } catch (ArithmeticException ex) {
            // The ArithmeticException from the price limit check becomes a MALFORMED_REQUEST error
            // that keeps its message and cause.
            throw new ApiException(ex.getMessage(), request, TransactionErrorCode.MALFORMED_REQUEST, ex);
        }
    }

    public int getTransactionTitleRes() throws ApiException {
        // This switch has no default, so types other than these three reach the exception after
        // it.
        switch (request.getTransactionType()) {
            case PAYMENT:
                return R.string.title_activity_payment;
            case REFUND:
                return R.string.refund;
            case REVERSAL:
                return R.string.transaction_reverse;
        }
        throw new ApiException("Not supported transaction type:" + request.getTransactionType() + ".", request, TransactionErrorCode.TRANSACTION_TYPE_NOT_SUPPORTED);
    }

    public CurrencyEnum getCurrency() throws ApiException {
        Currency currency = request.getCurrency();
        CurrencyEnum currencyEnum;
        try {
            // valueOf looks up the enum by the ISO 4217 code, for example "CZK". Any code without
            // a matching constant throws IllegalArgumentException, which is reported as
            // CURRENCY_NOT_SUPPORTED.
            currencyEnum = CurrencyEnum.valueOf(currency.getCurrencyCode());
        } catch (IllegalArgumentException ex) {
            throw new ApiException("Not supported currency:" + request.getCurrency() + ".", request, TransactionErrorCode.CURRENCY_NOT_SUPPORTED);
        }
        return currencyEnum;
    }

    public BigDecimal getAmount() {
        BigDecimal amount = request.getAmount();
        if (request instanceof PaymentRequest) {
            BigDecimal tipAmount = ((PaymentRequest) request).getTipAmount();
            amount = amount.add(tipAmount);
        }
        // For a PaymentRequest the tip is added before rounding. For example, an amount of 10 with
        // a tip of 1.5 gives 11.5, which is returned at scale 2 as 11.50.
        return BigDecimalUtils.roundToScale(amount, 2);
    }
}
