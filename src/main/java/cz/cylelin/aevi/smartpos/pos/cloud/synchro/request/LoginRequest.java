/*
 * Builds the login call, posting the user name and password as a JSON body to the "Login" path.
 * This is the only request shown whose security token is null.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest
        extends AeviCloudRequest
{
    private final String user;
    private final String password;

    public LoginRequest(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    @Override
    protected JSONObject buildRequestBody()
            throws JSONException
    {
        final JSONObject bodyJson = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null user or password is simply
        // left out of the body.
        bodyJson.put("user", user);
        bodyJson.put("password", password);
        return bodyJson;
    }

    @Override
    protected String getSecurityToken()
    {
        // LoginRequest is used to get the SecurityToken.
        return null;
    }

    @Override
    public String getPath()
    {
        // The path is "Login". The response to this request is handled by LoginResponseParser.
        return "Login";
    }
}
