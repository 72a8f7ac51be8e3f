/*
 * JSON header for device API requests, carrying only the API version under "apiVersion".
 */
package cz.cylelin.smartpos.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApiRequestHeader extends JSONObject {
    public void setApiVersion(String apiVersion) throws JSONException {
        put("apiVersion", apiVersion);
    }
}
