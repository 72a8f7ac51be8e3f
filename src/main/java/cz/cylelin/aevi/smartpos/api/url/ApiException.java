/*
 * Checked exception for rejected request URIs, carrying a TransactionErrorCode and the related
 * request for the caller. Every throw in the parsers passes null as the request.
 */
package cz.cylelin.aevi.smartpos.api.url;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.TransactionErrorCode;

public class ApiException extends Exception {
    public final TransactionErrorCode errorCode;
    public final AeviRequest request;

    public ApiException(String detailMessage, AeviRequest request, TransactionErrorCode errorCode) {
        this(detailMessage, request, errorCode, null);
    }

    public ApiException(String detailMessage, AeviRequest request, TransactionErrorCode errorCode, Throwable throwable) {
        super(detailMessage, throwable);

        this.errorCode = errorCode;
        this.request = request;
    }
}
