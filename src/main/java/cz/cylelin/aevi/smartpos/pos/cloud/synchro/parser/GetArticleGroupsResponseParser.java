/*
 * Reads the "articleGroupItems" array from a response body and adds each element to a
 * GetArticleGroupsResponse sized to the array length. Any JSON failure is rethrown as the base
 * parser's checked exception, with the body text in the message.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser.AeviCloudResponseParserException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetArticleGroupsResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetArticleGroupsResponseParser
        extends AeviCloudResponseParser
{

    @Override
    protected AeviCloudResponse parseBody(final JSONObject bodyJson)
            throws AeviCloudResponseParserException
    {
        try
        {
            // getJSONArray throws when the key is absent or is not an array, so such a body fails
            // instead of giving an empty response.
            final JSONArray articleGroupItemsArray = bodyJson.getJSONArray("articleGroupItems");
            final int length = articleGroupItemsArray.length();
            final GetArticleGroupsResponse response = new GetArticleGroupsResponse(length);
            for (int i = 0; i < length; i++)
            {
                // One element that is not an object aborts the whole parse. An empty array gives a
                // response with zero items.
                response.addItem(articleGroupItemsArray.getJSONObject(i));
            }
            return response;
        }
        catch (final JSONException e)
        {
            throw new AeviCloudResponseParserException(this, "Could not parse GetArticlesResponse from " + bodyJson, e);
        }
    }
}
