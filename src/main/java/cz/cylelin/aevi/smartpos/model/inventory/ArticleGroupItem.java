/*
 * Holds one article group record that moves between three forms: a table row keyed by its code, an
 * Android Parcel, and a JSON object with UID, Code, Text, TST and optional Attributes keys.
 * CREATOR rebuilds instances from a Parcel or from JSON through the two private constructors. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them: code, uid,
 * text, timestamp, then attributes. Common attributes live in a lazily created map that
 * getCommonAttributes hands to CommonAttributePersistor on every read and write. A shared
 * EMPTY_GROUP with blank code and text and a fixed uid is built once, when the class loads.
 */
package cz.cylelin.aevi.smartpos.model.inventory;

import android.os.Parcel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.helpers.CommonAttributePersistor;
import cz.cylelin.aevi.smartpos.model.DbColumnsBase;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem.Creator;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Structure for articlegroup object (DTO)
 */
@DatabaseTable(tableName = ArticleGroupItem.DbColumns.TABLE_NAME)
public class ArticleGroupItem implements ModelItem {

    /**
     * Columns mapping
     */
    public static class DbColumns extends DbColumnsBase {

        public static final String TABLE_NAME = "article_group_items";

        public static final String CODE = "code";

        public static final String TEXT = "text";
    }

    private static final String TAG = LogUtils.getTag(ArticleGroupItem.class);
    /**
     * Constant uid for EMPTY_GROUP, so the placeholder has the same identifier on every class load
     * rather than a random one from getUid.
     */
    private static final String EMPTY_GROUP_UUID = "12c1f38a-db45-493b-b1eb-b41e4a70d13b";
    public static final ArticleGroupItem EMPTY_GROUP;

    /**
     * Factory for rebuilding items from a Parcel or from JSON; each method delegates to the
     * matching constructor or allocates an array of the requested size.
     */
    public static final Creator<ArticleGroupItem> CREATOR = new Creator<ArticleGroupItem>() {
        @Override
        public ArticleGroupItem createFromParcel(Parcel source) {
            return new ArticleGroupItem(source);
        }

        @Override
        public ArticleGroupItem[] newArray(int size) {
            return new ArticleGroupItem[size];
        }

        @Override
        public ArticleGroupItem createFromJson(JSONObject json) throws ItemJsonException {
            return new ArticleGroupItem(json);
        }
    };

    /**
     * Code is the table's primary key, so two groups with the same code map to one row; useGetSet
     * makes ORMLite read it through getCode, which turns null into an empty string.
     */
    @DatabaseField(columnName = DbColumns.CODE, index = true, id = true, useGetSet = true)
    private String code;

    @DatabaseField(columnName = "uid", useGetSet = true)
    private String uid;

    @DatabaseField(columnName = DbColumns.TEXT)
    private String text;

    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    /**
     * Stored as a serialized HashMap blob; reading through the getter means a null map is
     * persisted as an empty one.
     */
    @DatabaseField(columnName = "common_attributes", useGetSet = true, dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> commonAttributes;

    static {
        // Fields are assigned directly, which bypasses the UUID check in setUid and the defaults
        // in the getters.
        EMPTY_GROUP = new ArticleGroupItem();
        EMPTY_GROUP.uid = EMPTY_GROUP_UUID;
        EMPTY_GROUP.code = "";
        EMPTY_GROUP.text = "";
        EMPTY_GROUP.timestamp = 0;
        EMPTY_GROUP.commonAttributes = new HashMap<>();
    }

    public ArticleGroupItem() {
    }

    private ArticleGroupItem(Parcel source) {
        code = source.readString();
        uid = source.readString();
        text = source.readString();
        timestamp = source.readLong();
        // Int written ahead of the attributes by CommonAttributePersistor.writeToParcel;
        // attributes are read only when it is positive and it is passed on to the reader,
        // otherwise the map stays empty.
        int attributesFlag = source.readInt();
        if (attributesFlag > 0) {
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), source, attributesFlag);
        }
    }

    /**
     * UID, Code, Text and TST are required, and a missing key raises JSONException, which is
     * rethrown as ItemJsonException; Attributes may be absent. An invalid UID makes setUid throw
     * IllegalArgumentException, which is not wrapped.
     */
    private ArticleGroupItem(JSONObject json) throws ItemJsonException {
        try {
            setUid(json.getString("UID"));
            setCode(json.getString("Code"));
            setText(json.getString("Text"));
            setTimestamp(json.getLong("TST"));
            JSONArray attribList = json.optJSONArray("Attributes");
            if (attribList != null) {
                CommonAttributePersistor.readFromJson(getCommonAttributes(), attribList);
            }
        } catch (JSONException e) {
            throw new ItemJsonException("Could not initialize new ArticleGroupItem", e);
        }
    }

    /**
     * Writes the same keys that the JSON constructor reads. Uid comes from the raw field rather
     * than getUid, so no uid is generated here.
     */
    @Override
    public void writeToJson(JSONObject json) throws ItemJsonException {
        try {
            json.put("UID", uid);
            json.put("Code", code);
            json.put("Text", text);
            json.put("TST", timestamp);
            json.put("TST", timestamp);
            CommonAttributePersistor.writeToJson(getCommonAttributes(), json);
        } catch (JSONException ex) {
            throw new ItemJsonException("Could not write " + this + " to json object", ex);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(uid);
        dest.writeString(text);
        dest.writeLong(timestamp);
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), dest);
    }

    @Override
    public int describeContents() {
        return 10;
    }

    /**
     * A null code is reported as an empty string, the same value that EMPTY_GROUP uses.
     */
    public String getCode() {
        return code != null ? code : "";
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Creates the map on first use, so callers and the persistor can always add to the returned
     * map.
     */
    public HashMap<String, String> getCommonAttributes() {
        if (commonAttributes == null) {
            commonAttributes = new HashMap<>();
        }
        return commonAttributes;
    }

    /**
     * A null argument is replaced by an empty map, which keeps the field non-null after the call.
     */
    public void setCommonAttributes(HashMap<String, String> commonAttributes) {
        if (commonAttributes == null) commonAttributes = new HashMap<>();
        this.commonAttributes = commonAttributes;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Assigns a random UUID on the first read when none is set; later calls and persistence then
     * see that same value.
     */
    public String getUid() {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        return uid;
    }

    public void setUid(String uid) {
        // UUID.fromString is called only for its check: a malformed string throws before the field
        // changes, while null is stored and left for getUid to fill.
        if (uid != null) UUID.fromString(uid); // verify valid uuid
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleGroupItem that = (ArticleGroupItem) o;

        if (timestamp != that.timestamp) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        // A null map and an empty map count as equal, so null on one side and {} on the other
        // passes this check.
        if (commonAttributes != null && !commonAttributes.isEmpty() ? !commonAttributes
            .equals(that.commonAttributes) :
            that.commonAttributes != null && !that.commonAttributes.isEmpty())
            return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        // Null and empty maps both contribute 0, which matches the rule used in equals.
        result = 31 * result + (commonAttributes != null && !commonAttributes.isEmpty() ? commonAttributes.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XORing its high half onto its low half.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so unset values appear as null.
        return "ArticleGroupItem{" +
                "code='" + code + '\'' +
                ", uid='" + uid + '\'' +
                ", text='" + text + '\'' +
                ", timestamp=" + timestamp +
                ", commonAttributes=" + commonAttributes +
                '}';
    }
}
