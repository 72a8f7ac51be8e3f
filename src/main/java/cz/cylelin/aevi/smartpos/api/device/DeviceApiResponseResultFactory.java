/*
 * Maps a status string and an optional error JSON object onto a wrapped result. OK gives an
 * OkDeviceApiResult, FAIL builds a FailedDeviceApiResult from the error's code and message, and
 * any other status fails. All lower-level failures, from enum lookups, JSON access or integer
 * parsing, come out as DeviceApiResponseException with the original as cause.
 */
package cz.cylelin.aevi.smartpos.api.device;

import cz.cylelin.smartpos.model.DeviceApiResponseCode;
import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates DeviceApiResponseResult object from the OK status and FAIL status. For FAIL status
 * the error object supplies the code and an optional message.
 *
 */
public class DeviceApiResponseResultFactory {
    /**
     * Creates the DeviceApiResponseResult object from the received JSON object.
     * @param statusStr String representation of the status (OK or FAIL)
     * @param responseBody Error object if there is any available. Null otherwise
     * @return Result matching the status
     * @throws DeviceApiResponseException If the status is missing, unsupported or the error object is invalid
     */
    public static DeviceApiResponseResult create(String statusStr, JSONObject responseBody) throws DeviceApiResponseException {
        if (statusStr == null) {
            throw new DeviceApiResponseException("Status string is null");
        }

        try {
            DeviceApiResponseResult result;
            // The IllegalArgumentException from fromStatusCode is caught below. responseBody is
            // used only on the FAIL branch, so it may be null for OK.
            switch (DeviceApiResponseStatus.fromStatusCode(statusStr)) {
                case OK:
                    result = new DeviceApiResponseResult(new OkDeviceApiResult());
                    break;
                case FAIL:
                    result = new DeviceApiResponseResult(createFailResult(responseBody));
                    break;
                // Reached for any other status constant the enum yields, such as NONE.
                default:
                    throw new DeviceApiResponseException("Unsupported BlockRequestResponseStatus - " + DeviceApiResponseStatus.fromStatusCode(statusStr));
            }
            return result;
        }
        catch (IllegalArgumentException e) {
            throw new DeviceApiResponseException(e.getMessage(), e);
        }
    }


    private static DeviceApiResult createFailResult(JSONObject responseBody) throws DeviceApiResponseException {
        if (responseBody == null) {
            throw new DeviceApiResponseException("responseBody is null but Device API request finished with FAIL");
        }

        // Declared outside the try so the NumberFormatException message can show the raw code
        // text.
        String codeStr = null;
        try {
            codeStr = responseBody.getString("code");
            // The code is read as a string and trimmed before integer parsing, so " 12" becomes 12
            // before the lookup in DeviceApiResponseCode.
            DeviceApiResponseCode code = DeviceApiResponseCode.fromCode(Integer.parseInt(codeStr.trim()));
            String message = extractMessage(responseBody);

            return new FailedDeviceApiResult(code, message);
        }
        catch (JSONException e) {
            throw new DeviceApiResponseException("An error occurred when creating FAIL result from '" + responseBody + "'", e);
        }
        catch (NumberFormatException e) {
            throw new DeviceApiResponseException("Creating FAIL result from '" + responseBody + "' failed. Cannot parse '" + codeStr + "' as integer", e);
        }
        catch (IllegalArgumentException e) {
            throw new DeviceApiResponseException(e.getMessage(), e);
        }
    }

    private static String extractMessage(JSONObject responseBody) throws DeviceApiResponseException {
        String message;
        // A missing "message" yields null, which FailedDeviceApiResult keeps as it is.
        if (!responseBody.has("message")) {
            message = null;
        }
        else {
            try {
                message = responseBody.getString("message");
            }
            catch (JSONException e) {
                throw new DeviceApiResponseException("An error occurred when getting message from '" + responseBody + "'", e);
            }
        }
        return message;
    }
}
