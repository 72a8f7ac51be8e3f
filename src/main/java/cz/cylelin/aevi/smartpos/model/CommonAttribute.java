/*
 * Models a name/value pair with length limits, built from code, JSON or a Parcel and written back
 * to JSON or a Parcel. The setters enforce the limits and are used by the String and JSON
 * constructors, while the Parcel constructor assigns the fields directly without checking them.
 * JSON uses the keys "name" and "value", and the Parcel holds name then value.
 */
package cz.cylelin.aevi.smartpos.model;

import android.os.Parcel;

import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.smartpos.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link ModelItem} interface that represents one named attribute of an item.
 * <p/>
 * Limits on sizes of fields: 1024 characters for value, 50 for name.
 */
public class CommonAttribute implements ModelItem {

    private static final String TAG = LogUtils.getTag(CommonAttribute.class);

    public static final ModelItem.Creator<CommonAttribute> CREATOR = new ModelItem.Creator<CommonAttribute>() {
        public CommonAttribute createFromParcel(Parcel in) {
            return new CommonAttribute(in);
        }

        public CommonAttribute createFromJson(JSONObject json) throws ItemJsonException {
            return new CommonAttribute(json);
        }

        public CommonAttribute[] newArray(int size) {
            return new CommonAttribute[size];
        }
    };
    /**
     * The limits are inclusive: a 1024-character value or a 50-character name is accepted, and one
     * more character throws.
     */
    private final static int MAX_VALUE_LENGTH = 1024;
    private final static int MAX_NAME_LENGTH = 50;
    private String name;
    private String value;

    public CommonAttribute() {
    }

    /**
     * Reads in the same order writeToParcel writes, name first and then value.
     */
    private CommonAttribute(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public CommonAttribute(String name, String value) {
        setName(name);
        setValue(value);
    }

    public CommonAttribute(JSONObject json) throws ItemJsonException {
        try {
            // A missing key makes getString throw, which is rethrown as ItemJsonException. An
            // over-long string instead throws IllegalArgumentException from the setter, and that
            // exception is not wrapped.
            setName(json.getString("name"));
            setValue(json.getString("value"));
        } catch (JSONException e) {
            throw new ItemJsonException("Could not initialize new CommonAttribute from json " + json, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        // Null passes the check and is stored as is.
        if (name != null && name.length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException("Name too long. Must be max " + MAX_NAME_LENGTH + ", was " + name.length() + ". Name='" + name + "'");
        }
        this.name = name;
    }

    public void setValue(String value) {
        if (value != null && value.length() > MAX_VALUE_LENGTH) {
            throw new IllegalArgumentException("Value too long. Must be max " + MAX_VALUE_LENGTH + ", was " + value.length() + ". Value='" + value + "'");
        }
        this.value = value;
    }

    /**
     * Does not get serialized!
     *
     * @return debug string
     */
    @Override
    public String toString() {
        return "CommonAttribute{" +
                "name='" + name + '\'' +
                " \u2192 value='" + value + '\'' +
                '}';
    }

    @Override
    public void writeToJson(JSONObject json) throws ItemJsonException {
        try {
            // Writes into the caller's object, so any other keys it already holds are kept and
            // existing name or value keys are overwritten.
            json.put("name", name);
            json.put("value", value);
        } catch (JSONException e) {
            throw new ItemJsonException("Could not write " + this + " to json object", e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
