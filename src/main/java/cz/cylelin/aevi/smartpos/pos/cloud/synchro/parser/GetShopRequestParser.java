/*
 * Wraps the optional "shopItem" object of a response body in a GetShopResponse. A missing key does
 * not raise an error.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetShopResponse;

import org.json.JSONObject;

public class GetShopRequestParser
        extends AeviCloudResponseParser
{
    @Override
    protected AeviCloudResponse parseBody(final JSONObject bodyJson)
    {
        final GetShopResponse response = new GetShopResponse();
        // optJSONObject returns null when the key is absent or its value is not an object. In that
        // case the response is returned with no item, and no exception is thrown.
        final JSONObject shopItemObject = bodyJson.optJSONObject("shopItem");
        if (shopItemObject != null)
        {
            response.addItem(shopItemObject);
        }
        return response;
    }
}
