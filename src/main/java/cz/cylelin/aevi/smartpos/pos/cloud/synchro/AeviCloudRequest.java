/*
 * Subclasses supply the body, token and path. SynchronizationManager reads the path when the
 * request is queued, and the body and token later on its background thread; an exception from
 * buildRequestBody becomes a failure event.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of the cloud API: SynchronizationManager posts the JSON body to the path below the
 * cloud address and sends the security token with it (the login itself has none).
 */
public abstract class AeviCloudRequest
{
    protected abstract JSONObject buildRequestBody()
            throws JSONException, ItemJsonException;

    /**
     * A null token makes the request go out without the SecurityToken header.
     */
    protected abstract String getSecurityToken();

    public abstract String getPath();
}
