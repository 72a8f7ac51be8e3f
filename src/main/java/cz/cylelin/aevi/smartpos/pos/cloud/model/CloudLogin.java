/*
 * Holds the token as a single immutable string and converts it to and from JSON under the
 * SecurityToken key and to and from a Parcel. The constructor is private, so instances come only
 * from CREATOR. Both JSON directions wrap a JSONException in an ItemJsonException.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.model;

import android.os.Parcel;

import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud's answer to a login: the security token that the later requests send.
 */
public class CloudLogin implements ModelItem {

    private final String securityToken;

    private CloudLogin(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    @Override
    public void writeToJson(JSONObject json) throws ItemJsonException {
        try {
            json.put("SecurityToken", securityToken);
        } catch (JSONException e) {
            throw new ItemJsonException("Could not write CloudLogin to JSON", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries the token alone, so createFromParcel reads back exactly one string.
        dest.writeString(securityToken);
    }

    public static final ModelItem.Creator<CloudLogin> CREATOR = new ModelItem.Creator<CloudLogin>() {
        @Override
        public CloudLogin createFromJson(JSONObject json) throws ItemJsonException {
            try {
                // getString throws when SecurityToken is missing or null, so a login answer
                // without a token fails here rather than producing an empty CloudLogin.
                return new CloudLogin(json.getString("SecurityToken"));
            } catch (JSONException e) {
                throw new ItemJsonException("Could not create CloudLogin from " + json, e);
            }
        }

        @Override
        public CloudLogin createFromParcel(Parcel source) {
            return new CloudLogin(source.readString());
        }

        @Override
        public CloudLogin[] newArray(int size) {
            return new CloudLogin[size];
        }
    };
}
