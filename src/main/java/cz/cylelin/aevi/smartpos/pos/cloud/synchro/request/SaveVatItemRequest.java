/*
 * Request whose body is the JSON written by a VatItem. It is sent to the "SaveVATItem" path, with
 * requestId as the security token.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONObject;

public class SaveVatItemRequest
        extends AeviCloudRequest
{
    private VatItem vatItem;

    private String requestId;

    @Override
    protected JSONObject buildRequestBody()
            throws ItemJsonException
    {
        final JSONObject json = new JSONObject();
        // vatItem must be non-null here. Any ItemJsonException from writeToJson reaches the
        // caller.
        vatItem.writeToJson(json);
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
        return "SaveVATItem";
    }
}
