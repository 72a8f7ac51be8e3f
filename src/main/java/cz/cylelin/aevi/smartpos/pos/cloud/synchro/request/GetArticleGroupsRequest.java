/*
 * Request for the "GetArticleGroups" path. Its body holds only the timestamp given at
 * construction, and the requestId is sent as the security token.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetArticleGroupsRequest
        extends AeviCloudRequest
{

    private final String requestId;

    private final long timeStamp;

    public GetArticleGroupsRequest(final String requestId, final long timeStamp)
    {
        this.requestId = requestId;
        this.timeStamp = timeStamp;
    }

    @Override
    protected JSONObject buildRequestBody()
            throws JSONException
    {
        final JSONObject bodyJson = new JSONObject();
        // The long timestamp is written as a JSON number. A value of 0, for example, gives the
        // body {"timeStamp":0}.
        bodyJson.put("timeStamp", timeStamp);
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
        return "GetArticleGroups";
    }
}
