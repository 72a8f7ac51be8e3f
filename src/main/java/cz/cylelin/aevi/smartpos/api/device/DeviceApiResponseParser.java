/*
 * Turns an HTTP response from the device into a DeviceApiResponseResult. The response is fixed at
 * construction. validateStatus() checks only the HTTP status line and parse() reads only the body,
 * so a caller that cares about both calls validateStatus() first. parse() reads the entity as
 * text, parses it as JSON and takes the "header" object, then hands its "status" string and
 * optional "error" object to DeviceApiResponseResultFactory.
 */
package cz.cylelin.aevi.smartpos.api.device;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses {@see org.apache.http.HttpResponse} object
 * and returns the {@see DeviceApiResponseResult} object representing the result of the request
 * to the device.
 *
 */
public class DeviceApiResponseParser {
    private final HttpResponse response;

    /**
     * Null is rejected up front so the other methods can use the response without null checks.
     */
    public DeviceApiResponseParser(HttpResponse response) throws DeviceApiResponseException {
        if (response == null) {
            throw new DeviceApiResponseException("Response supplied to DeviceApiResponseParser is null");
        }

        this.response = response;
    }

    private JSONObject extractError(JSONObject header) throws JSONException {
        // Returns null rather than throwing when "error" is absent; the factory accepts that for
        // OK but rejects it for FAIL.
        return !header.has("error") ? null : header.getJSONObject("error");
    }

    /**
     * Check a status of the response. If the status is not OK then
     * an DeviceApiResponseException is thrown.
     * @throws DeviceApiResponseException In case of non-OK response
     */
    @SneakyThrows
    public void validateStatus() {
        // Lombok's @SneakyThrows lets these checked exceptions escape although the method declares
        // none, so callers must still expect them. Any code other than 200 fails, including other
        // 2xx codes.
        if (response.getStatusLine() == null) {
            throw new DeviceApiResponseException("No status in response");
        }
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new DeviceApiResponseException("Status code in response is not " + HttpStatus.SC_OK + ". It is " + response.getStatusLine().getStatusCode());
        }
    }


    /**
     * Parses the response and returns the result of
     * the request.
     * The result is passed via a {@see DeviceApiResponseResult} object
     *
     * @return Result of the parsing of the response
     * @throws DeviceApiResponseException In case of JSONException or any other problem during the parsing
     */
    @SneakyThrows
    public DeviceApiResponseResult parse() {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new DeviceApiResponseException("No entity in response");
        }

        String entityString;
        try {
            // Reads the whole entity content into a string. Both "header" and its "status" are
            // required, and a missing one ends in JSONException.
            entityString = EntityUtils.toString(entity);
            JSONTokener tokener = new JSONTokener(entityString);
            JSONObject msg = (JSONObject) tokener.nextValue();
            JSONObject header = msg.getJSONObject("header");
            JSONObject error = extractError(header);
            String statusStr = header.getString("status");

            return DeviceApiResponseResultFactory.create(statusStr, error);
        }
        catch (org.apache.http.ParseException e) {
            throw new DeviceApiResponseException("Cannot parse entity '" + entity + "' as string", e);
        }
        catch (IOException e) {
            throw new DeviceApiResponseException("Cannot parse entity '" + entity + "' as string", e);
        }
        catch (JSONException e) {
            throw new DeviceApiResponseException("Entity '" + entity + "' is not valid JSONObject", e);
        }
    }
}
