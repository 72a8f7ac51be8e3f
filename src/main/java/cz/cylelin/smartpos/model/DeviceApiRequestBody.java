/*
 * JSON body for device API requests; each setter writes one key, and calling it again replaces
 * that key's value.
 */
package cz.cylelin.smartpos.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApiRequestBody extends JSONObject {
    public void setDeviceId(String deviceId) throws JSONException {
        put("deviceId", deviceId);
    }

    public void setApplicationVersion(String appVersion) throws JSONException {
        put("applicationVersion", appVersion);
    }
}
