/*
 * Ignores the body entirely: the base parser has already rejected unreadable and non-200 answers,
 * so reaching parseBody means the save succeeded.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.SaveOkResponse;

import org.json.JSONObject;

/**
 * Shared by the save and cancel requests: a 200 answer confirms the upload and carries no items.
 */
public class SaveRequestParser
        extends AeviCloudResponseParser
{
    @Override
    protected AeviCloudResponse parseBody(final JSONObject bodyJson)
    {
        return new SaveOkResponse();
    }
}
