/*
 * Request for the "GetVATItems" path, with a body of timestamp and shop number. The requestId
 * given at construction serves as the security token.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVatItemsRequest
        extends AeviCloudRequest
{
    private final String requestId;
    private final long timeStamp;
    /**
     * shopNumber is a long here, while GetShopRequest uses an int, so values too large for an int
     * are still written unchanged.
     */
    private final long shopNumber;

    public GetVatItemsRequest(String requestId, long timeStamp, long shopNumber)
    {
        this.requestId = requestId;
        this.timeStamp = timeStamp;
        this.shopNumber = shopNumber;
    }

    @Override
    protected JSONObject buildRequestBody()
            throws JSONException
    {
        final JSONObject bodyJson = new JSONObject();
        bodyJson.put("timeStamp", timeStamp);
        bodyJson.put("shopNumber", shopNumber);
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
        // The path uses the upper-case "VAT" spelling.
        return "GetVATItems";
    }
}
