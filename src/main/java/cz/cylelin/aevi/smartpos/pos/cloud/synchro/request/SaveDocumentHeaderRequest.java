/*
 * Request whose body is the JSON written by a DocumentHeader. It is sent to the "SaveDocument"
 * path, with requestId as the security token.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONObject;

public class SaveDocumentHeaderRequest
        extends AeviCloudRequest
{

    private DocumentHeader documentHeader;

    private String requestId;

    @Override
    protected JSONObject buildRequestBody()
            throws ItemJsonException
    {
        final JSONObject json = new JSONObject();
        // documentHeader must be non-null here, and its ItemJsonException propagates.
        documentHeader.writeToJson(json);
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
        // The path is "SaveDocument", not "SaveDocumentHeader".
        return "SaveDocument";
    }
}
