/*
 * Chooses a parser by URI authority, "purchase" or "closeBatch", and leaves checking and request
 * creation to the subclass. The expected order is parse(), then validate(), then createRequest(),
 * because createRequest() reads parameters without checking them. Subclasses call onBackUrl() with
 * the raw backUrl text during validation.
 */
package cz.cylelin.aevi.smartpos.api.url;

import android.net.Uri;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.TransactionErrorCode;

public abstract class ApiUriParser {
    protected final Uri uri;

    protected ApiUriParser(Uri uri) {
        this.uri = uri;
    }

    /**
     * Create a parser of supplied Uri.
     * The supplied Uri must not be null and must have the authority supported
     * by SmartPOS (purchase and closeBatch are supported)
     *
     * @param uri  The URI that will be parsed
     * @return ApiUriParser object representing the parsed Uri
     * @throws ApiException In case the supplied Uri is null or has some other problem
     */
    public static ApiUriParser parse(Uri uri) throws ApiException {
        // A null URI is rejected with MALFORMED_REQUEST and no request attached, like every
        // failure here.
        if (uri == null) {
            throw new ApiException("Supplied URI is null", null, TransactionErrorCode.MALFORMED_REQUEST);
        }

        ApiUriParser parser = null;
        // Only the authority decides. The scheme and path are not examined, so any scheme with
        // authority "purchase" reaches PurchaseApiUriParser.
        if ("closeBatch".equals(uri.getAuthority())) {
            parser = new CloseBatchApiUrlParser(uri);
        }
        else if ("purchase".equals(uri.getAuthority())) {
            parser = new PurchaseApiUriParser(uri);
        }
        else {
            throw new ApiException("Authority " + uri.getAuthority() + " is not supported by SmartPOS", null, TransactionErrorCode.MALFORMED_REQUEST);
        }

        return parser;
    }

    private Uri parseBackUrl() {
        // Parses the backUrl parameter afresh on every call, so each getBackUrl() returns a new
        // parse.
        return Uri.parse(this.uri.getQueryParameter("backUrl"));
    }

    public Uri getBackUrl() {
        return parseBackUrl();
    }

    /**
     * Validate the Uri
     *
     * @throws ApiException In case of any validation failure.
     */
    public abstract void validate() throws ApiException;

    /**
     * Creates {@see AeviRequest} from the Uri.
     * The kind of the request is given by the Uri authority. The supported requests now are:
     *  - {@see UrlPaymentRequest} for purchase
     *  - {@see UrlCloseBatchRequest} for closeBatch
     *
     * @return {@see AeviRequest}, currently the subclass of it
     */
    public abstract AeviRequest createRequest();

    /**
     * Called with the backUrl parameter during validation; does nothing by default.
     */
    protected void onBackUrl(String s) {
    }
}
