/*
 * Puts an entire login response body into a LoginResponse as its single item, without looking at
 * any key.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.LoginResponse;

import org.json.JSONObject;

public class LoginResponseParser
        extends AeviCloudResponseParser
{

    @Override
    protected AeviCloudResponse parseBody(JSONObject bodyJson)
    {
        return parseLogin(bodyJson);
    }

    protected LoginResponse parseLogin(JSONObject bodyJson)
    {
        final LoginResponse response = new LoginResponse();
        // The whole body object is added, not a nested field, so whatever the body holds reaches
        // the response unchanged.
        response.addItem(bodyJson);
        return response;
    }
}
