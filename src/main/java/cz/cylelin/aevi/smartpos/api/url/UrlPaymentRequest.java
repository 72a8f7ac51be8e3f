/*
 * Payment request built from a purchase URI, adding the optional variable symbol and the back URL
 * to the PaymentRequest amount. The currency is set afterwards through setCurrency().
 */
package cz.cylelin.aevi.smartpos.api.url;

import android.net.Uri;

import com.telbelia.payment.FinancialRequest;
import com.telbelia.payment.PaymentRequest;

import java.math.BigDecimal;
import java.util.Currency;

public class UrlPaymentRequest extends PaymentRequest implements BackUrlRequest {
    private final String variableSymbol;
    private final Uri backUrl;

    public UrlPaymentRequest(BigDecimal amount, String variableSymbol, Uri backUrl) {
        super(amount);

        this.variableSymbol = variableSymbol;
        this.backUrl = backUrl;
    }

    @Override
    public Uri getBackUrl() {
        return backUrl;
    }

    /**
     * Only delegates to the superclass, so the currency behaviour is unchanged.
     */
    @Override
    public FinancialRequest setCurrency(Currency currency) {
        return super.setCurrency(currency);
    }

    public String getVariableSymbol() {
        return variableSymbol;
    }
}
