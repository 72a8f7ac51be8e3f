/*
 * Subclasses implement only parseBody. parse first reads the whole entity as UTF-8 JSON, so even
 * an error answer needs a JSON body, and every failure surfaces as
 * AeviCloudResponseParserException.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cloud's HTTP answer. A status other than 200 is a refusal whose body holds the
 * cloud's message under "error"; a 200 body is handed to parseBody of the parser configured for
 * the request.
 */
public abstract class AeviCloudResponseParser
{
    public AeviCloudResponse parse(HttpResponse response)
            throws AeviCloudResponseParserException
    {
        final JSONObject bodyJson;
        try
        {
            // The body is read before the status is checked, so a non-JSON body fails here with
            // the status line in the message, even for a non-200 answer.
            bodyJson = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        }
        catch (final IOException | JSONException e)
        {
            throw new AeviCloudResponseParserException(this, "Could not read the answer " + response.getStatusLine(), e);
        }
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        {
            // Without an error field the status line text becomes the message; for example, a 500
            // answer with the body {} reports its status line.
            throw new AeviCloudResponseParserException(this, bodyJson.optString("error", response.getStatusLine().toString()), null);
        }
        return parseBody(bodyJson);
    }

    protected abstract AeviCloudResponse parseBody(JSONObject bodyJson)
            throws AeviCloudResponseParserException;

    /**
     * The message names the parser that failed.
     */
    public static class AeviCloudResponseParserException
            extends Exception
    {
        public AeviCloudResponseParserException(AeviCloudResponseParser parser, String message, Throwable cause)
        {
            // Prefixing the subclass name means a message such as "SaveRequestParser: ..."
            // identifies which parser failed.
            super(parser.getClass().getSimpleName() + ": " + message, cause);
        }
    }
}
