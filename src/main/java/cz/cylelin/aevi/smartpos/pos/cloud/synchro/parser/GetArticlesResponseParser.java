/*
 * Parses an articles response by reading the "articleItems" array and adding each element, in
 * array order, to a GetArticlesResponse presized to the array length. A missing key or a
 * non-object element becomes an AeviCloudResponseParserException that wraps the JSONException.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser.AeviCloudResponseParserException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetArticlesResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetArticlesResponseParser
        extends AeviCloudResponseParser
{

    @Override
    protected AeviCloudResponse parseBody(JSONObject bodyJson)
            throws AeviCloudResponseParserException
    {
        // Delegates to parseArticles, which returns the concrete GetArticlesResponse type, so
        // subclasses and package code can call it without casting.
        return parseArticles(bodyJson);
    }

    protected GetArticlesResponse parseArticles(JSONObject bodyJson)
            throws AeviCloudResponseParserException
    {
        try
        {
            // A body without "articleItems", or with a non-array value there, throws here and is
            // reported below.
            final JSONArray articleItemsArray = bodyJson.getJSONArray("articleItems");
            final int length = articleItemsArray.length();
            final GetArticlesResponse response = new GetArticlesResponse(length);
            for (int i = 0; i < length; i++)
            {
                // For example, three objects in the array give three addItem calls. An empty array
                // skips the loop.
                response.addItem(articleItemsArray.getJSONObject(i));
            }
            return response;
        }
        catch (final JSONException e)
        {
            throw new AeviCloudResponseParserException(this, "Could not parse GetArticlesResponse from " + bodyJson, e);
        }
    }
}
