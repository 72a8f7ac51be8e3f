/*
 * Close-batch request built from a URI. It keeps the back URL for the caller, passes a fixed
 * amount of one to PaymentRequest and reports no transaction type.
 */
package cz.cylelin.aevi.smartpos.api.url;

import android.net.Uri;

import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.TransactionType;

import java.math.BigDecimal;

public class UrlCloseBatchRequest extends PaymentRequest implements BackUrlRequest {
    private final Uri backUrl;

    public UrlCloseBatchRequest(Uri backUrl) {
        super(BigDecimal.ONE);
        this.backUrl = backUrl;
    }

    @Override
    public Uri getBackUrl() {
        return backUrl;
    }

    @Override
    public TransactionType getTransactionType() {
        return null;
    }
}
