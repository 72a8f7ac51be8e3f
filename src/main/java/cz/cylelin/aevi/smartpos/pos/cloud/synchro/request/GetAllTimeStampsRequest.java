/*
 * Request for the "GetAllTimeStamps" path. Its body carries a shop number and a POS number, and
 * the requestId given at construction is sent as the security token. All three values are final
 * and fixed when the object is built.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllTimeStampsRequest
        extends AeviCloudRequest
{
    private final String requestId;
    private final int shopNumber;
    private final int posNumber;


    public GetAllTimeStampsRequest(final String requestId, final int shopNumber, final int posNumber)
    {
        this.requestId = requestId;
        this.shopNumber = shopNumber;
        this.posNumber = posNumber;
    }

    @Override
    protected JSONObject buildRequestBody()
            throws JSONException
    {
        final JSONObject bodyJson = new JSONObject();
        // For example, shopNumber 3 and posNumber 1 give the body {"shopNumber":3,"posNumber":1}.
        // Both values are written as JSON numbers.
        bodyJson.put("shopNumber", shopNumber);
        bodyJson.put("posNumber", posNumber);
        return bodyJson;
    }

    @Override
    protected String getSecurityToken()
    {
        // The requestId is returned as the token, so it must be set for this authenticated call.
        return requestId;
    }

    @Override
    public String getPath()
    {
        return "GetAllTimeStamps";
    }
}
