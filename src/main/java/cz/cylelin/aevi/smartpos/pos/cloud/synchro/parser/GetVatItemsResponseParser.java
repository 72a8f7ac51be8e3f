/*
 * Parses the "vatItems" array of a response body into a GetVatItemsResponse presized to the array
 * length, adding the elements in order. parseBody forwards to the protected parseVatItems, which
 * returns the concrete type. Any JSONException becomes an AeviCloudResponseParserException.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser.AeviCloudResponseParserException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetVatItemsResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVatItemsResponseParser
        extends AeviCloudResponseParser
{
    @Override
    protected AeviCloudResponse parseBody(JSONObject bodyJson)
            throws AeviCloudResponseParserException
    {
        return parseVatItems(bodyJson);
    }

    protected GetVatItemsResponse parseVatItems(JSONObject bodyJson)
            throws AeviCloudResponseParserException
    {
        try
        {
            // Throws when "vatItems" is missing or is not an array, so an absent list fails
            // instead of reading as empty.
            final JSONArray vatItemsArray = bodyJson.getJSONArray("vatItems");
            final int length = vatItemsArray.length();
            final GetVatItemsResponse response = new GetVatItemsResponse(length);
            for (int i = 0; i < length; i++)
            {
                // Each element must be a JSON object. For example, an array holding a number at
                // index 1 fails after index 0 has been added.
                response.addItem(vatItemsArray.getJSONObject(i));
            }
            return response;
        }
        catch (final JSONException e)
        {
            throw new AeviCloudResponseParserException(this, "Could not parse GetArticlesResponse from " + bodyJson, e);
        }
    }
}
