/*
 * Converts a timestamps response body into an AllTimestampsResponse by passing the whole JSON
 * object to its constructor. No keys are read here, and this parser declares no checked exception.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.AllTimestampsResponse;

import org.json.JSONObject;

public class GetAllTimeStampsRequestParser
        extends AeviCloudResponseParser
{
    @Override
    protected AeviCloudResponse parseBody(final JSONObject bodyJson)
    {
        return new AllTimestampsResponse(bodyJson);
    }
}
