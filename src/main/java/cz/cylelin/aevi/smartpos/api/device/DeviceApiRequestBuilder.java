/*
 * Collects a device id, an API version and an application version through chainable setters, then
 * turns them into a JSON object whose "header" entry carries the API version and whose "request"
 * entry carries the device id and application version. build() runs the null checks first, so a
 * missing value is reported before any model object is created. Setters may be called in any order
 * and repeated, and the last value set is the one used.
 */
package cz.cylelin.aevi.smartpos.api.device;

import cz.cylelin.smartpos.model.DeviceApiRequestBody;
import cz.cylelin.smartpos.model.DeviceApiRequestHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds DeviceApiRequest object according to the set of parameters set before by setter methods
 */
public class DeviceApiRequestBuilder {
    /**
     * All three fields are required by build() and are checked only for null, so an empty string
     * passes.
     */
    private String deviceId;
    private String apiVersion;
    private String appVersion;

    /**
     * Checks if all mandatory parameters are set.
     * @throws DeviceApiRequestException If some of the parameters is missing
     */
    private void validate() throws DeviceApiRequestException {
        // The checks run in a fixed order, so when several values are missing only the first is
        // named, starting with the device id.
        if (deviceId == null) {
            throw new DeviceApiRequestException("No Device Id supplied to builder");
        }
        if (apiVersion == null) {
            throw new DeviceApiRequestException("No API Version supplied to builder");
        }
        if (appVersion == null) {
            throw new DeviceApiRequestException("No Application Version supplied to builder");
        }
    }

    /**
     * Sets the Id of the Device.
     *
     * @param deviceId Device Id string
     * @return Instance of this builder object - for fluent interface
     */
    public DeviceApiRequestBuilder setDeviceId(String deviceId) {
        // Passing null here clears an id set earlier and makes build() fail.
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Builds the JSON representation of DeviceApiRequest object according to the
     * previously set parameters.
     * If some of the parameters are missing, exception is thrown.
     *
     * @return JSON representation of the DeviceApiRequest object
     * @throws DeviceApiRequestException If some of the parameters is missing or there was some exception during request build
     */
    public JSONObject build() throws DeviceApiRequestException {
        validate();

        JSONObject result = new JSONObject();
        DeviceApiRequestHeader header = new DeviceApiRequestHeader();
        DeviceApiRequestBody body = new DeviceApiRequestBody();

        // Any JSONException from the setters or put calls is wrapped, with its cause kept, so
        // callers handle only DeviceApiRequestException.
        try {
            header.setApiVersion(apiVersion);
            body.setApplicationVersion(appVersion);
            body.setDeviceId(deviceId);

            result.put("header", header);
            result.put("request", body);

            return result;
        }
        catch (JSONException e) {
            throw new DeviceApiRequestException("JSONException occurred when building DeviceApiRequest", e);
        }
    }

    /**
     * Sets API version of the Device API.
     * @param apiVersion API version string
     * @return Instance of this builder object - for fluent interface
     */
    public DeviceApiRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    /**
     * Sets version of the Device application.
     * @param appVersion Application version string
     * @return Instance of this builder object - for fluent interface
     */
    public DeviceApiRequestBuilder setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }
}
