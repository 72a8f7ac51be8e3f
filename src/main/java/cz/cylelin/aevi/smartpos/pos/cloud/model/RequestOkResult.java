/*
 * A stateless marker: writing it to JSON or a Parcel adds nothing, and CREATOR returns a fresh
 * empty instance whatever JSON or Parcel it is given, so reading it never fails.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.model;

import android.os.Parcel;

import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;

import org.json.JSONObject;

/**
 * Item class of SaveOkResponse: the cloud confirmed a save or cancel request. It carries no data.
 */
public class RequestOkResult implements ModelItem {

    @Override
    public void writeToJson(JSONObject json) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final ModelItem.Creator<RequestOkResult> CREATOR = new ModelItem.Creator<RequestOkResult>() {
        @Override
        public RequestOkResult createFromJson(JSONObject json) {
            return new RequestOkResult();
        }

        @Override
        public RequestOkResult createFromParcel(Parcel source) {
            // Nothing was written, so nothing is read and the parcel's position is left unchanged.
            return new RequestOkResult();
        }

        @Override
        public RequestOkResult[] newArray(int size) {
            return new RequestOkResult[size];
        }
    };
}
