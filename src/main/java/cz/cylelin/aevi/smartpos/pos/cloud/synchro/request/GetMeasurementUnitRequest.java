/*
 * Request whose body holds only a timestamp. The requestId is sent as the security token, and the
 * request targets the "GetMeasurementUnitItems" path.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMeasurementUnitRequest
        extends AeviCloudRequest
{
    private final String requestId;
    private final long timeStamp;

    public GetMeasurementUnitRequest(String requestId, long timeStamp)
    {
        this.requestId = requestId;
        this.timeStamp = timeStamp;
    }

    @Override
    protected JSONObject buildRequestBody()
            throws JSONException
    {
        final JSONObject bodyJson = new JSONObject();
        bodyJson.put("timeStamp", timeStamp);
        // The body holds the timeStamp key alone, for example {"timeStamp":42}.
        return bodyJson;
    }

    @Override
    protected String getSecurityToken()
    {
        return requestId;
    }

    @Override
    public String getPath()
    {
        // The path is "GetMeasurementUnitItems", not the class name without "Request", so it must
        // match the endpoint exactly.
        return "GetMeasurementUnitItems";
    }
}
