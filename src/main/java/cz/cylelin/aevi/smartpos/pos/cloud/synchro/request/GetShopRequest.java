/*
 * Request for the "GetShop" path. Its body carries an int shop number and a long timestamp, both
 * fixed at construction, and the requestId is returned as the security token.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <body></body>
 * {
 * timeStamp: <decimalTimeStamp>,
 * shopNumber: <decimalShopNumber>
 * }
 *
 */
public class GetShopRequest
        extends AeviCloudRequest
{
    /**
     * The requestId is returned from getSecurityToken and is never written into the body.
     */
    private final String requestId;

    private final long timeStamp;

    private final int shopNumber;

    public GetShopRequest(String requestId, long timeStamp, int shopNumber)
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
        // The order of the put calls does not fix the key order, because JSONObject does not
        // promise to keep insertion order.
        bodyJson.put("shopNumber", shopNumber);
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
        return "GetShop";
    }
}
