/*
 * Builds a GetMeasurementUnitResponse from the "measurementUnitItems" array of a response body,
 * one addItem call per element in array order. parseBody only forwards to the protected
 * parseMeasurementUnits, so code that needs the concrete response type can call that method
 * directly. JSON errors are wrapped in the base parser's checked exception.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser.AeviCloudResponseParserException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetMeasurementUnitResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMeasurementUnitResponseParser
        extends AeviCloudResponseParser
{
    @Override
    protected AeviCloudResponse parseBody(JSONObject bodyJson)
            throws AeviCloudResponseParserException
    {
        return parseMeasurementUnits(bodyJson);
    }

    protected GetMeasurementUnitResponse parseMeasurementUnits(JSONObject bodyJson)
            throws AeviCloudResponseParserException
    {

        try
        {
            // getJSONArray throws JSONException when the key is missing or its value is not an
            // array, so no partial response is returned.
            final JSONArray measurementUnitItemsArray = bodyJson.getJSONArray("measurementUnitItems");
            final int length = measurementUnitItemsArray.length();
            // The response is presized to the element count before it is filled.
            final GetMeasurementUnitResponse response = new GetMeasurementUnitResponse(length);
            for (int i = 0; i < length; i++)
            {
                // A non-object element throws mid-loop. Items added before it are discarded along
                // with the response.
                response.addItem(measurementUnitItemsArray.getJSONObject(i));
            }
            return response;
        }
        catch (final JSONException e)
        {
            throw new AeviCloudResponseParserException(this, "Could not parse GetArticlesResponse from " + bodyJson, e);
        }
    }
}
