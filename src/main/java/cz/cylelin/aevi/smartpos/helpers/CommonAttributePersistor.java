/*
 * Converts a String-to-String attribute map to and from two formats: a Parcel, as a count followed
 * by one CommonAttribute parcelable per entry, and JSON, as an array of objects under the
 * "Attributes" key. Each entry goes through a CommonAttribute built from its name and value, so
 * both formats share that class's encoding.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.os.Parcel;

import cz.cylelin.aevi.smartpos.model.CommonAttribute;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAttributePersistor {

    public static void writeToParcel(Map<String, String> attributes, Parcel out) {
        // A null map is written as a count of 0, so a reader sees it as empty and the null is not
        // preserved.
        int size = attributes == null ? 0 : attributes.size();
        out.writeInt(size);

        if (size > 0) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                CommonAttribute attribute = new CommonAttribute(entry.getKey(), entry.getValue());
                out.writeParcelable(attribute, 0);
            }
        }
    }

    /**
     * This method does not read the count itself. The caller must read the int written first by
     * writeToParcel and pass it as attrCount. Otherwise the parcelables are read out of position.
     */
    public static void readFromParcel(Map<String, String> attributes, Parcel in, int attrCount) {
        for(int i = 0; i < attrCount; i++) {
            CommonAttribute attribute = in.readParcelable(CommonAttribute.class.getClassLoader());
            attributes.put(attribute.getName(), attribute.getValue());
        }
    }

    public static void readFromJson(Map<String, String> attributes, JSONArray jsonAttributes) throws ItemJsonException, JSONException {
        if (attributes == null) {
            // Reading needs a map to fill, whereas writeToJson just skips a null map.
            throw new ItemJsonException("Could not load attributes from json array because the attributes collection is null");
        }

        // Each element must be a JSON object, or getJSONObject throws JSONException. A later
        // attribute with the same name overwrites an earlier one in the map.
        for (int i = 0; i < jsonAttributes.length(); i++) {
            JSONObject jsonObject = jsonAttributes.getJSONObject(i);

            CommonAttribute attribute = new CommonAttribute(jsonObject);
            attributes.put(attribute.getName(), attribute.getValue());

        }
    }

    public static void writeToJson(Map<String, String> attributes, JSONObject jsonObject) throws ItemJsonException, JSONException {
        // A null map adds no "Attributes" key at all, while an empty map adds an empty array.
        if (attributes == null) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            JSONObject element = new JSONObject();
            new CommonAttribute(entry.getKey(), entry.getValue()).writeToJson(element);
            jsonArray.put(element);
        }

        // The caller of readFromJson is expected to pass the array stored under this key.
        jsonObject.put("Attributes", jsonArray);
    }
}
