/*
 * Handles "closeBatch" URIs. validate() requires only a backUrl parameter and passes its text to
 * onBackUrl(), and createRequest() wraps the parsed back URL in a UrlCloseBatchRequest.
 */
package cz.cylelin.aevi.smartpos.api.url;

import android.net.Uri;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.TransactionErrorCode;

class CloseBatchApiUrlParser extends ApiUriParser {
    public CloseBatchApiUrlParser(Uri uri) {
        super(uri);
    }

    @Override
    public void validate() throws ApiException {
        // Checks the parameter name only, so an empty backUrl value still passes.
        if (!uri.getQueryParameterNames().contains("backUrl")) {
            throw new ApiException("Url " + uri + " does not contain parameter backUrl", null, TransactionErrorCode.MALFORMED_REQUEST);
        }

        this.onBackUrl(this.uri.getQueryParameter("backUrl"));
    }

    @Override
    public AeviRequest createRequest() {
        Uri backUrl = getBackUrl();
        UrlCloseBatchRequest request = new UrlCloseBatchRequest(backUrl);

        return request;
    }
}
