/*
 * JSON request header carrying the version, merchant and acquirer identifiers, a digest and a
 * secret token, each under its own key.
 */
package cz.cylelin.smartpos.model.mcmobile.json;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHeaderJson extends JSONObject {

    public void setVersion(String version) throws JSONException {
        put("version", version);
    }

    public void setMerchantId(String merchantId) throws JSONException {
        put("merchantId", merchantId);
    }

    public void setAcquirerCode(String acquirerCode) throws JSONException {
        put("acquirerCode", acquirerCode);
    }

    public void setDigest(String digest) throws JSONException {
        put("digest", digest);
    }

    /**
     * The token is sent as an ordinary field of the header JSON.
     */
    public void setSecretToken(String secretToken) throws JSONException {
        put("secretToken", secretToken);
    }
}
