/*
 * Request whose body is the JSON written by a CancelDocument. It authenticates with requestId and
 * targets the "CancelDocument" path.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.model.receipt.CancelDocument;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONObject;

public class CancelDocumentRequest
        extends AeviCloudRequest
{

    private CancelDocument cancelDocument;

    private String requestId;

    @Override
    protected JSONObject buildRequestBody()
            throws ItemJsonException
    {
        // writeToJson fills a fresh object, so cancelDocument must be non-null when the body is
        // built. Its ItemJsonException propagates to the caller.
        final JSONObject json = new JSONObject();
        cancelDocument.writeToJson(json);
        return json;
    }

    @Override
    protected String getSecurityToken()
    {
        // The requestId field doubles as the security token.
        return requestId;
    }

    @Override
    public String getPath()
    {
        return "CancelDocument";
    }
}
