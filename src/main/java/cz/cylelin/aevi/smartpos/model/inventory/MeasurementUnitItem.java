/*
 * Holds one measurement unit as an ORMLite row that can also be carried as an Android Parcel or as
 * a cloud JSON object. The parcel and JSON paths write and read the same fields in the same order:
 * uid, index, text, decimal places, timestamp, and then the common attributes through
 * CommonAttributePersistor. Three shared units for pieces, weight and volume are built once in a
 * static block, each with a fixed uid and the lowest possible timestamp. A small map links stored
 * unit texts to CSV names, and getText resolves the stored text through Android string resources
 * for display.
 */
package cz.cylelin.aevi.smartpos.model.inventory;

import android.content.Context;
import android.os.Parcel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.CommonAttributePersistor;
import cz.cylelin.aevi.smartpos.model.DbColumnsBase;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DB entity (cloud) to store a measurement unit (e.g. pieces, weight, volume) for item.
 *
 */
@DatabaseTable(tableName = MeasurementUnitItem.DbColumns.TABLE_NAME)
public class MeasurementUnitItem implements ModelItem {

    private static final String TAG = LogUtils.getTag(MeasurementUnitItem.class);

    /**
     * Used both as the database column width and as the limit in setText, so a text of exactly 20
     * characters is accepted and one of 21 is rejected.
     */
    private static final int MAX_TEXT_LENGTH = 20;

    private static final String DEFAULT_PIECES_UNIT_UUID = "c1778ae1-12c7-4d18-a8e5-d029b9bbedc7";
    private static final int DEFAULT_PIECES_UNIT_INDEX = 307985863;

    private static final String DEFAULT_WEIGHT_UNIT_UUID = "a1116fb4-1554-4b54-8c52-907ed16afc89";
    private static final int DEFAULT_WEIGHT_UNIT_INDEX = 697384241;

    private static final String DEFAULT_VOLUME_UNIT_UUID = "df13hdf5-3286-6934-asd1-sd1f38q3h8rt";
    private static final int DEFAULT_VOLUME_UNIT_INDEX = 965435484;
    /**
     * Rebuilds instances for the ModelItem machinery; each method hands straight to one of the
     * private constructors, so parcel and JSON input is read only in those constructors.
     */
    public static final ModelItem.Creator<MeasurementUnitItem> CREATOR = new ModelItem.Creator<MeasurementUnitItem>() {

        @Override
        public MeasurementUnitItem createFromParcel(Parcel p) {
            return new MeasurementUnitItem(p);
        }

        @Override
        public MeasurementUnitItem[] newArray(int size) {
            return new MeasurementUnitItem[size];
        }

        @Override
        public MeasurementUnitItem createFromJson(JSONObject json) throws ItemJsonException {
            return new MeasurementUnitItem(json);
        }
    };

    /**
     * Each starts with a random uid from the no-arg constructor, and the static block below then
     * overwrites it. They are single shared mutable objects, so calling a setter on one changes it
     * for every user.
     */
    public static final MeasurementUnitItem DEFAULT_PIECES_UNIT = new MeasurementUnitItem();
    public static final MeasurementUnitItem DEFAULT_VOLUME_UNIT = new MeasurementUnitItem();
    public static final MeasurementUnitItem DEFAULT_WEIGHT_UNIT = new MeasurementUnitItem();

    static {
        DEFAULT_PIECES_UNIT.setUid(DEFAULT_PIECES_UNIT_UUID);
        DEFAULT_PIECES_UNIT.setIndex(DEFAULT_PIECES_UNIT_INDEX);
        DEFAULT_PIECES_UNIT.setText("ks");
        DEFAULT_PIECES_UNIT.setDecimalPlaces(0);
        // Long.MIN_VALUE sorts before any other timestamp value.
        DEFAULT_PIECES_UNIT.setTimestamp(Long.MIN_VALUE);

        DEFAULT_WEIGHT_UNIT.setUid(DEFAULT_WEIGHT_UNIT_UUID);
        DEFAULT_WEIGHT_UNIT.setIndex(DEFAULT_WEIGHT_UNIT_INDEX);
        DEFAULT_WEIGHT_UNIT.setText("kg");
        DEFAULT_WEIGHT_UNIT.setDecimalPlaces(1);
        DEFAULT_WEIGHT_UNIT.setTimestamp(Long.MIN_VALUE);

        DEFAULT_VOLUME_UNIT.setUid(DEFAULT_VOLUME_UNIT_UUID);
        DEFAULT_VOLUME_UNIT.setIndex(DEFAULT_VOLUME_UNIT_INDEX);
        DEFAULT_VOLUME_UNIT.setText("l");
        DEFAULT_VOLUME_UNIT.setDecimalPlaces(1);
        DEFAULT_VOLUME_UNIT.setTimestamp(Long.MIN_VALUE);
    }

    /**
     * Keyed by the stored unit text, with the CSV name as the value: "ks" becomes "pc", while "kg"
     * and "l" map to themselves.
     */
    private static final Map<String, String> TEXT_TO_CSV = new HashMap<String, String>(3);

    static {
        TEXT_TO_CSV.put("ks", "pc");
        TEXT_TO_CSV.put("kg", "kg");
        TEXT_TO_CSV.put("l", "l");
    }

    /**
     * Primary key; useGetSet makes ORMLite go through getUid and setUid instead of the field.
     */
    @DatabaseField(columnName = "uid", useGetSet = true, id = true)
    private String uid;

    @DatabaseField(columnName = DbColumns.INDEX, index = true)
    private Integer index;

    @DatabaseField(columnName = DbColumns.TEXT, width = MAX_TEXT_LENGTH)
    private String text;

    @DatabaseField(columnName = DbColumns.DECIMAL_PLACES)
    private Integer decimalPlaces;

    @DatabaseField(columnName = "timestamp")
    private Long timestamp;

    /**
     * Stored as a serialized blob. Because ORMLite uses the getter and setter here, a null value
     * loaded from the row becomes an empty map through setCommonAttributes.
     */
    @DatabaseField(columnName = "common_attributes", dataType = DataType.SERIALIZABLE, useGetSet = true)
    private HashMap<String, String> commonAttributes;

    public MeasurementUnitItem() {
        // A fresh random uid gives each new unit its own key until JSON or the static setup
        // replaces it.
        setUid(UUID.randomUUID().toString());
    }

    /**
     * Constructor for initialization via parcelable.
     *
     * @param in parcel
     */
    private MeasurementUnitItem(Parcel in) {
        // Must read in exactly the order writeToParcel writes; readValue is used for the boxed
        // fields so that nulls survive the round trip.
        uid = in.readString();
        index = (Integer) in.readValue(Integer.class.getClassLoader());
        text = in.readString();
        decimalPlaces = (Integer) in.readValue(Integer.class.getClassLoader());
        timestamp = (Long) in.readValue(Long.class.getClassLoader());

        // When the count is zero, the map stays null until getCommonAttributes creates it on first
        // use.
        final int attributeCount = in.readInt();
        if (attributeCount > 0) {
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), in, attributeCount);
        }
    }

    private MeasurementUnitItem(JSONObject json) throws ItemJsonException {
        try {
            // A missing required key makes getString or getInt throw JSONException, which is
            // wrapped below. setText can still throw IllegalArgumentException for a text over 20
            // characters, and that exception is not caught here.
            setUid(json.getString("UID"));
            index = json.getInt("Index");
            setText(json.getString("Text"));
            setDecimalPlaces(json.getInt("DecimalPlaces"));
            setTimestamp(json.getLong("TST"));

            // Attributes are optional in the JSON, unlike the five fields above.
            final JSONArray jsonCommonAttributes = json.optJSONArray("Attributes");
            if (jsonCommonAttributes != null) {
                CommonAttributePersistor.readFromJson(getCommonAttributes(), jsonCommonAttributes);
            }
        } catch (JSONException e) {
            throw new ItemJsonException(
                "Could not create new MeasurementUnitItem from json object " + json, e
            );
        }
    }

    /**
     * Uses the same keys that the JSON constructor reads. With org.json, put with a null value
     * removes the key rather than writing it.
     */
    public void writeToJson(JSONObject out) throws ItemJsonException {
        try {
            out.put("UID", uid);
            out.put("Index", index);
            out.put("Text", text);
            out.put("DecimalPlaces", decimalPlaces);
            out.put("TST", timestamp);
            CommonAttributePersistor.writeToJson(getCommonAttributes(), out);
        } catch (JSONException e) {
            throw new ItemJsonException("Could not write " + this + " to json object", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeValue(index);
        dest.writeString(text);
        dest.writeValue(decimalPlaces);
        dest.writeValue(timestamp);
        // Attributes go last, after the timestamp, matching the read order in the parcel
        // constructor.
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), dest);
    }

    /**
     * Reverse lookup by linear scan over the three entries, so "pc" returns "ks". Any unknown or
     * null CSV value returns null.
     */
    public static String csvValueToDbValue(String csvValue) {
        for (Map.Entry<String, String> entry : TEXT_TO_CSV.entrySet()) {
            if (entry.getValue().equals(csvValue)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Reads the raw stored text, not the resource-resolved text from getText. For example "kg"
     * gives "kg", while an unmapped text logs a warning and returns null.
     */
    public String getCsvNameText() {
        String csvNameText = TEXT_TO_CSV.get(text);
        if (csvNameText == null) {
            LogUtils.warn(TAG, "Unknown text '" + text + "'");
        }
        return csvNameText;
    }

    /**
     * Creates the map lazily, so callers and CommonAttributePersistor get a non-null map.
     */
    public HashMap<String, String> getCommonAttributes() {
        if (commonAttributes == null) {
            commonAttributes = new HashMap<>();
        }
        return commonAttributes;
    }

    public void setCommonAttributes(HashMap<String, String> commonAttributes) {
        if (commonAttributes == null) {
            this.commonAttributes = new HashMap<>();
        } else {
            this.commonAttributes = commonAttributes;
        }
    }

    public Integer getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(Integer decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Treats the stored text as the name of a string resource in the app package. If a resource
     * named "ks" exists, its localized value is returned; an identifier of 0 means there is no
     * such resource, and the raw text is returned instead. This relies on SmartPosApp having an
     * application context.
     */
    public String getText() {
        Context ctx = SmartPosApp.getAppContext();
        String pkName = ctx.getPackageName();

        int resourceId = ctx.getResources().getIdentifier(text, "string", pkName);
        if (resourceId == 0) {
            return text;
        }

        return ctx.getString(resourceId);
    }

    public void setText(String text) {
        // Null is allowed and stored as is; only non-null texts are length-checked.
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            throw new IllegalArgumentException("Text to long. Was" + text.length() + ", must be < "+
                MAX_TEXT_LENGTH+". Text=" + text
            );
        }
        this.text = text;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    // Empty common attributes are treated the same as missing ones.
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MeasurementUnitItem that = (MeasurementUnitItem) o;

        // Compares every persisted field using the raw stored text, so two units that display the
        // same localized text but store different texts are not equal.
        if (decimalPlaces != null ? !decimalPlaces.equals(that.decimalPlaces) : that.decimalPlaces != null)
            return false;
        if (index != null ? !index.equals(that.index) : that.index != null)
            return false;
        if (commonAttributes != null && !commonAttributes.isEmpty() ? !commonAttributes.equals(that.commonAttributes) : that.commonAttributes != null && !that.commonAttributes.isEmpty())
            return false;

        if (text != null ? !text.equals(that.text) : that.text != null)
            return false;
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
            return false;
        if (uid != null ? !uid.equals(that.uid) : that.uid != null)
            return false;

        return true;
    }

    // Empty common attributes contribute the same as missing ones.
    @Override
    public int hashCode() {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (index != null ? index.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (decimalPlaces != null ? decimalPlaces.hashCode() : 0);
        result = 31 * result + ((commonAttributes != null && !commonAttributes.isEmpty() ? commonAttributes.hashCode() : 0));
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns the raw stored text rather than the resource-resolved one from getText.
        return text;
    }

    /**
     * Column names referenced by the field annotations above; the uid, timestamp and
     * common_attributes columns are named by literal strings there instead.
     */
    public static class DbColumns extends DbColumnsBase {

        public static final String TABLE_NAME = "measurement_unit_items";

        public static final String INDEX = "index";

        public static final String TEXT = "text";

        public static final String DECIMAL_PLACES = "decimal_places";
    }
}
