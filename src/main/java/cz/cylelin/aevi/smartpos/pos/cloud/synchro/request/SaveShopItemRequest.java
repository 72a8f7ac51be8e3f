/*
 * Request whose body is the JSON written by a ShopItem. It is sent to the "SaveShop" path, with
 * requestId as the security token.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONObject;

public class SaveShopItemRequest
        extends AeviCloudRequest
{
    private ShopItem shopItem;

    private String requestId;

    @Override
    protected JSONObject buildRequestBody()
            throws ItemJsonException
    {
        final JSONObject json = new JSONObject();
        // shopItem must be non-null when the body is built. Serialization failures surface as
        // ItemJsonException.
        shopItem.writeToJson(json);
        return json;
    }

    @Override
    protected String getSecurityToken()
    {
        return requestId;
    }

    @Override
    public String getPath()
    {
        return "SaveShop";
    }
}
