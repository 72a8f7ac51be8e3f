/*
 * Request for the "GetArticles" path. Its body carries a timestamp and a maximum item count, both
 * fixed at construction, and the requestId serves as the security token.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetArticlesRequest
        extends AeviCloudRequest
{
    private final String requestId;
    private final long timeStamp;
    private final long maxCount;

    public GetArticlesRequest(String requestId, long timeStamp, long maxCount)
    {
        this.requestId = requestId;
        this.timeStamp = timeStamp;
        this.maxCount = maxCount;
    }

    @Override
    protected JSONObject buildRequestBody()
            throws JSONException
    {
        final JSONObject bodyJson = new JSONObject();
        // Both values are longs written as JSON numbers. For example, timeStamp 100 and maxCount
        // 50 give {"timeStamp":100,"maxCount":50}.
        bodyJson.put("timeStamp", timeStamp);
        bodyJson.put("maxCount", maxCount);
        return bodyJson;
    }

    @Override
    protected String getSecurityToken()
    {
        // The requestId is passed on unchanged as the security token.
        return requestId;
    }

    @Override
    public String getPath()
    {
        return "GetArticles";
    }
}
