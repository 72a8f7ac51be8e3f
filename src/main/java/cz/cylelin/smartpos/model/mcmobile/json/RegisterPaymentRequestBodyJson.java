package cz.cylelin.smartpos.model.mcmobile.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body of a payment registration request. Each setter writes one field under its own key, and
 * a later call for the same key replaces the earlier value.
 */
public class RegisterPaymentRequestBodyJson extends JSONObject {
    /**
     * The amount is stored exactly as given; no unit or range is checked here.
     */
    public void setAmount(Integer amount) throws JSONException {
        put("amount", amount);
    }

    public void setTerminalId(String terminalId) throws JSONException {
        put("terminalId", terminalId);
    }

    public void setCurrencyCode(Integer currencyCode) throws JSONException {
        put("currencyCode", currencyCode);
    }

    public void setDescription(String description) throws JSONException {
        put("description", description);
    }

    public void setValidity(Integer validity) throws JSONException {
        put("validity", validity);
    }

    public void setDetail(String detail) throws JSONException {
        put("detail", detail);
    }

    public void setMerOrderNumber(String merOrderNumber) throws JSONException {
        put("merOrderNumber", merOrderNumber);
    }
}
