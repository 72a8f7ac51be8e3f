/*
 * Holds one VAT rate with its validity period as an ORMLite row that can also be carried as an
 * Android Parcel or as cloud JSON. Dates are written as DATE_FORMAT text in JSON, and as epoch
 * milliseconds with -1 for null in the parcel. A shared NO_VAT_ITEM with a zero rate and the
 * widest possible validity is prepared in a static block, and compareTo orders rates by their
 * numeric value. New instances from the no-arg constructor get a random uid and are marked as
 * cloud synchronized.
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
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DB entity to store data of a tax/vat definition
 *
 */
@DatabaseTable(tableName = VatItem.DbColumns.TABLE_NAME)
public class VatItem implements ModelItem, Comparable<VatItem> {

    private static final String TAG = LogUtils.getTag(VatItem.class);

    private static final String NO_VAT_ITEM_UUID = "51a7e817-3d90-4bfd-8ea0-5d166a31a3c7";

    public static final ModelItem.Creator<VatItem> CREATOR = new ModelItem.Creator<VatItem>() {

        @Override
        public VatItem createFromParcel(Parcel p) {
            return new VatItem(p);
        }

        @Override
        public VatItem[] newArray(int size) {
            return new VatItem[size];
        }

        @Override
        public VatItem createFromJson(JSONObject json) throws ItemJsonException {
            return new VatItem(json);
        }
    };
    /**
     * Zero rate, index Integer.MIN_VALUE, valid from epoch millisecond 0 up to Long.MAX_VALUE, and
     * the lowest timestamp. It is one shared mutable object, so a setter call on it affects every
     * user.
     */
    public static final VatItem NO_VAT_ITEM = new VatItem();

    static {
        NO_VAT_ITEM.setUid(NO_VAT_ITEM_UUID);
        NO_VAT_ITEM.setValue(BigDecimal.ZERO);
        NO_VAT_ITEM.setIndex(Integer.MIN_VALUE);
        NO_VAT_ITEM.setValidSince(new Date(0));
        NO_VAT_ITEM.setValidTill(new Date(Long.MAX_VALUE));
        NO_VAT_ITEM.setTimestamp(Long.MIN_VALUE);
    }

    @DatabaseField(columnName = "uid", useGetSet = true, id = true)
    private String uid;

    @DatabaseField(columnName = DbColumns.INDEX, index = true)
    private Integer index;

    @DatabaseField(columnName = DbColumns.VALUE)
    private BigDecimal value;

    @DatabaseField(columnName = DbColumns.VALID_SINCE)
    private Date validSince;

    @DatabaseField(columnName = DbColumns.VALID_TILL)
    private Date validTill;

    @DatabaseField(columnName = "timestamp")
    private Long timestamp;

    @DatabaseField(columnName = "common_attributes",
                    dataType = DataType.SERIALIZABLE, useGetSet = true)
    private HashMap<String, String> commonAttributes;

    /**
     * A primitive that defaults to false. The JSON constructor does not chain to the no-arg one,
     * so items built from JSON start as not synchronized.
     */
    @DatabaseField(columnName = DbColumns.IS_CLOUD_SYNCHRONIZED)
    private boolean isCloudSynchronized;

    public VatItem() {
        setUid(UUID.randomUUID().toString());
        setCloudSynchronized(true);
    }

    /**
     * Constructor for initialization via parcelable.
     *
     * @param in parcel
     */
    private VatItem(Parcel in) {
        // Must read in exactly the order writeToParcel writes.
        uid = in.readString();
        index = (Integer) in.readValue(Integer.class.getClassLoader());

        // An empty string marks a null value. The plain string keeps the scale, so 21.10 is
        // rebuilt as 21.10.
        String valueStr = in.readString();
        if (!valueStr.isEmpty()) {
            value = new BigDecimal(valueStr);
        }

        // This local value shadows the field. -1 is the null marker, so a real date at -1 ms would
        // also come back as null.
        long value = in.readLong();
        validSince = value == -1 ? null : new Date(value);
        value = in.readLong();
        validTill = value == -1 ? null : new Date(value);

        // The same -1 marker applies: a timestamp of -1 is read back as null.
        timestamp = in.readLong();
        if (timestamp.equals(-1L)) {
            timestamp = null;
        }
        isCloudSynchronized = in.readByte() == 1;

        // A zero count still goes through setCommonAttributes(null), which leaves an empty map
        // rather than null.
        int attributeCount = in.readInt();
        if (attributeCount > 0) {
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), in, attributeCount);
        } else {
            setCommonAttributes(null);
        }
    }

    private VatItem(JSONObject json) throws ItemJsonException {
        try {
            // Index, TST, UID and ValidSince are required. ValidTill may be absent, JSON null or
            // an empty string, and in all three cases validTill stays null.
            setIndex(json.getInt("Index"));
            setTimestamp(json.getLong("TST"));
            setUid(json.getString("UID"));
            setValidSince(parseDate(json.getString("ValidSince")));
            if (!json.isNull("ValidTill")) {
                String date = json.optString("ValidTill");
                if (!StringUtils.isEmpty((CharSequence) date)) {
                    setValidTill(parseDate(date));
                }
            }
            // Value is parsed from its decimal text, so 21.1 stays 21.1 and 21 becomes 21 with
            // scale 0.
            setValue(new BigDecimal(json.getString("Value")));

            // Attributes are optional; when absent, the map is only created lazily later.
            final JSONArray jsonCommonAttributes = json.optJSONArray("Attributes");
            if (jsonCommonAttributes != null) {
                CommonAttributePersistor.readFromJson(getCommonAttributes(), jsonCommonAttributes);
            }
        } catch (JSONException e) {
            throw new ItemJsonException(
                    "Could not initialize new VatItem from json object " + json, e
            );
        }
    }

    /**
     * Turns a ParseException into a JSONException, so the constructor's single catch wraps bad
     * dates the same way as missing keys.
     */
    private Date parseDate(String date) throws JSONException {
        try {
            return DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            throw new JSONException("Could not parse '" + date + "' as date. " + e.getMessage());
        }
    }

    /**
     * validSince and value must be non-null here, because formatting a null date or calling
     * doubleValue on a null value throws outside the JSONException catch. A null validTill is
     * written as JSONObject.NULL, so the key is present and the reader's isNull check sees it.
     */
    public void writeToJson(JSONObject out) throws ItemJsonException {
        try {
            out.put("Index", index);
            out.put("TST", timestamp);
            out.put("UID", uid);
            out.put("ValidSince", DATE_FORMAT.format(validSince));
            out.put("ValidTill", validTill == null ? JSONObject.NULL : DATE_FORMAT.format(validTill));
            // Written as a double; the JSON constructor parses it back from its decimal text.
            out.put("Value", value.doubleValue());
            CommonAttributePersistor.writeToJson(getCommonAttributes(), out);
        } catch (JSONException e) {
            throw new ItemJsonException("Could not write " + this + " to json object", e);
        }
    }

    /**
     * Items with a null value sort first. BigDecimal.compareTo ignores scale, so 21.0 and 21
     * compare as 0 here, even though equals treats them as different.
     */
    @Override
    public int compareTo(VatItem another) {
        if (this.getValue() == null) {
            return -1;
        } else if (another.getValue() == null) {
            return 1;
        }
        return this.getValue().compareTo(another.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeValue(index);
        // toPlainString avoids exponent notation, so 1E+1 is written as "10", which the BigDecimal
        // constructor reads back.
        dest.writeString(value == null ? "" : value.toPlainString());
        dest.writeLong(validSince != null ? validSince.getTime() : -1);
        dest.writeLong(validTill != null ? validTill.getTime() : -1);
        dest.writeLong(timestamp != null ? timestamp : -1);
        // Stored as a byte, 1 for true and 0 for false; the reader treats only 1 as true.
        dest.writeByte(isCloudSynchronized ? (byte) 1 : (byte) 0);
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), dest);
    }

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
            this.commonAttributes= commonAttributes;
        }
    }

    public boolean isCloudSynchronized() {
        return isCloudSynchronized;
    }

    public void setCloudSynchronized(boolean isCloudSynchronized) {
        this.isCloudSynchronized=isCloudSynchronized;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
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

    public Date getValidSince() {
        return validSince;
    }

    public void setValidSince(Date validSince) {
        this.validSince = validSince;
    }

    public Date getValidTill() {
        return validTill;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        VatItem vatItem = (VatItem) o;

        // The synchronization flag, index and timestamp are checked before the uid shortcut, so
        // two items with the same uid but different values for these fields are still unequal.
        if (isCloudSynchronized != vatItem.isCloudSynchronized)
            return false;
        if (index != null ? !index.equals(vatItem.index) : vatItem.index != null)
            return false;
        if (timestamp != null ? !timestamp.equals(vatItem.timestamp) : vatItem.timestamp != null)
            return false;
        // a matching non-null uid makes the items equal regardless of the remaining fields
        if (uid != null && uid.equals(vatItem.uid))
            return true;
        if (uid != null ? !uid.equals(vatItem.uid) : vatItem.uid != null)
            return false;
        if (commonAttributes != null && !commonAttributes.isEmpty() ? !commonAttributes.equals(vatItem.commonAttributes) : vatItem.commonAttributes != null && !vatItem.commonAttributes.isEmpty())
            return false;

        if (validSince != null ? !validSince.equals(vatItem.validSince) : vatItem.validSince != null)
            return false;
        if (validTill != null ? !validTill.equals(vatItem.validTill) : vatItem.validTill != null)
            return false;
        // Uses BigDecimal.equals, which includes the scale, so 21.0 and 21.00 are unequal here.
        if (value != null ? !value.equals(vatItem.value) : vatItem.value != null)
            return false;


        return true;
    }

    @Override
    public int hashCode() {
        // Combines uid, synchronization flag, index, value, both dates, non-empty attributes and
        // timestamp. An empty attribute map contributes the same 0 as a null one.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (isCloudSynchronized ? 1 : 0);
        result = 31 * result + (index != null ? index.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (validSince != null ? validSince.hashCode() : 0);
        result = 31 * result + (validTill != null ? validTill.hashCode() : 0);
        result = 31 * result + ((commonAttributes != null && !commonAttributes.isEmpty() ? commonAttributes.hashCode() : 0));
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists the fields for logging, with the attribute map printed as it stands.
        return "VatItem{" +
            ", uid='" + uid + '\'' +
            ", index=" + index +
            ", value=" + value +
            ", validSince=" + validSince +
            ", validTill=" + validTill +
            ", timestamp=" + timestamp +
            ", commonAttributeHolder=" + commonAttributes +
            '}';
    }

    /**
     * Column names referenced by the field annotations above; the uid, timestamp and
     * common_attributes columns are named by literal strings there instead.
     */
    public static class DbColumns extends DbColumnsBase {

        public static final String TABLE_NAME = "vat_items";

        public static final String INDEX = "index";

        public static final String VALUE = "value";

        public static final String VALID_SINCE = "valid_since";

        public static final String VALID_TILL = "valid_till";

        public static final String IS_CLOUD_SYNCHRONIZED = "is_cloud_synchronized";
    }
}
