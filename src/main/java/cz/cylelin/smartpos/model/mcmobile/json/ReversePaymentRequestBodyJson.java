/*
 * JSON body of a payment reversal request, holding only the ID under "transactionId".
 */
package cz.cylelin.smartpos.model.mcmobile.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ReversePaymentRequestBodyJson extends JSONObject {
    public void setTransactionId(Long id) throws JSONException {
        put("transactionId", id);
    }
}
