/*
 * Holds a shop's identity, address, currency code and receipt header and footer lines, persisted
 * by ORMLite with the uid as primary key. It converts to and from JSON through writeToJson and the
 * CREATOR's createFromJson, and to and from a Parcel, with common attributes handled by
 * CommonAttributePersistor in both forms. The setters for text, street, city, zip code and
 * currency code enforce the column widths, and the line-adding methods cap the combined length of
 * all top or all bottom lines. The line getters and getCommonAttributes create empty containers on
 * first access, so they never return null.
 */
package cz.cylelin.aevi.smartpos.model.shop;

import android.os.Parcel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.helpers.CommonAttributePersistor;
import cz.cylelin.aevi.smartpos.model.DbColumnsBase;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a shop data, stored in the database
 */
@DatabaseTable(tableName = ShopItem.DbColumns.TABLE_NAME)
public class ShopItem implements ModelItem {

    /**
     * Column widths; the setters for text, street, city, zip code and currency code reject values
     * longer than their limit.
     */
    public static final int MAX_TEXT_LENGTH = 250;
    public static final int MAX_STREET_LENGTH = 250;
    public static final int MAX_CITY_LENGTH = 250;
    public static final int MAX_ZIP_CODE_LENGTH = 10;
    public static final int MAX_PHONE_NUMBER_LENGTH = 20;
    public static final int MAX_CURRENCY_ISO_CODE_LENGTH = 10;

    /**
     * Caps on the summed length of all top or all bottom lines, checked in addTopLine and
     * addBottomLine; the lists themselves are stored serialized rather than in width-limited
     * columns.
     */
    public static final int MAX_TOP_LINES_LENGTH = 250;
    public static final int MAX_BOTTOM_LINES_LENGTH = 250;

    public static class DbColumns extends DbColumnsBase {

        public final static String TABLE_NAME = "shop_items";
        public final static String NUMBER = "number";
        public final static String TEXT = "text";
        public final static String STREET = "street";
        public final static String CITY = "city";
        public final static String ZIP_CODE = "zip_code";
        public final static String PHONE_NUMBER = "phone_number";
        public final static String CURRENCY_ISO_CODE = "currency_iso_code";

        public final static String TOP_LINES = "top_lines";
        public final static String BOTTOM_LINES = "bottom_lines";
    }

    /**
     * Primary key; useGetSet makes ORMLite read and write it through getUid and setUid.
     */
    @DatabaseField(columnName = "uid", id = true, useGetSet = true)
    private String uid;

    @DatabaseField(columnName = DbColumns.NUMBER)
    private Integer number;

    @DatabaseField(columnName = DbColumns.TEXT, width = MAX_TEXT_LENGTH)
    private String text;

    @DatabaseField(columnName = DbColumns.STREET, width = MAX_STREET_LENGTH)
    private String street;

    @DatabaseField(columnName = DbColumns.CITY, width = MAX_CITY_LENGTH)
    private String city;

    @DatabaseField(columnName = DbColumns.ZIP_CODE, width = MAX_ZIP_CODE_LENGTH)
    private String zipCode;

    @DatabaseField(columnName = DbColumns.PHONE_NUMBER, width = MAX_PHONE_NUMBER_LENGTH)
    private String phoneNumber;

    @DatabaseField(columnName = DbColumns.CURRENCY_ISO_CODE, width = MAX_CURRENCY_ISO_CODE_LENGTH)
    private String currencyIsoCode;

    /**
     * Stored as a serialized Java object, so the column holds the whole list as one blob.
     */
    @DatabaseField(columnName = DbColumns.TOP_LINES, dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topLines;

    @DatabaseField(columnName = DbColumns.BOTTOM_LINES, dataType = DataType.SERIALIZABLE)
    private ArrayList<String> bottomLines;

    /**
     * Not set by the default constructor, so it stays 0 until setTimestamp, JSON or a Parcel
     * supplies it.
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    /**
     * useGetSet routes ORMLite through getCommonAttributes, which creates an empty map when none
     * is held.
     */
    @DatabaseField(columnName = "common_attributes", dataType = DataType.SERIALIZABLE, useGetSet = true)
    private HashMap<String, String> commonAttributes;

    public ShopItem() {
        // Each new shop gets a random UUID string as its key; the JSON constructor overwrites it
        // and the Parcel constructor sets the field directly.
        setUid(UUID.randomUUID().toString());
    }

    /**
     * Each key except Attributes is required: a missing one makes getString, getInt or getLong
     * throw JSONException, which is wrapped in ItemJsonException. Values pass through the
     * length-checked setters, so an over-long one throws IllegalArgumentException, which is not
     * wrapped. Top and bottom lines are not part of the JSON form.
     */
    private ShopItem(JSONObject json) throws ItemJsonException {
        try {
            setUid(json.getString("UID"));
            setNumber(json.getInt("Number"));
            setText(json.getString("Text"));
            setStreet(json.getString("Street"));
            setCity(json.getString("City"));
            setZipCode(json.getString("ZIPCode"));
            phoneNumber = json.getString("PhoneNumber");
            setCurrencyIsoCode(json.getString("CurrencyISOCode"));
            setTimestamp(json.getLong("TST"));

            // optJSONArray returns null when the key is absent or not an array, and then the
            // attributes are left unset.
            JSONArray attributes = json.optJSONArray("Attributes");
            if (attributes != null) {
                CommonAttributePersistor.readFromJson(getCommonAttributes(), attributes);
            }

        } catch (JSONException e) {
            throw new ItemJsonException("Could not initialize new ShopItem", e);
        }
    }

    /**
     * Writes the keys the JSON constructor reads; org.json's put with a null value removes the
     * key, so null fields are omitted from the output.
     */
    @Override
    public void writeToJson(JSONObject json) throws ItemJsonException {
        try {
            json.put("UID", uid);
            json.put("Number", number);
            json.put("Text", text);
            json.put("Street", street);
            json.put("City", city);
            json.put("ZIPCode", zipCode);
            json.put("PhoneNumber", phoneNumber);
            json.put("CurrencyISOCode", currencyIsoCode);
            json.put("TST", timestamp);
            json.put("TST", timestamp);
            CommonAttributePersistor.writeToJson(getCommonAttributes(), json);
        } catch (JSONException e) {
            throw new ItemJsonException("Could not write " + this + " to json object", e);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    private ShopItem(Parcel in) {
        uid = in.readString();
        // readValue pairs with writeValue, so a null number survives the round trip.
        number = (Integer) in.readValue(Integer.class.getClassLoader());
        text = in.readString();
        street = in.readString();
        city = in.readString();
        zipCode = in.readString();
        phoneNumber = in.readString();
        currencyIsoCode = in.readString();
        // The lists are always recreated, so a null list comes back empty; a null class loader is
        // enough because the elements are Strings.
        topLines = new ArrayList<>();
        in.readList(topLines, null);
        bottomLines = new ArrayList<>();
        in.readList(bottomLines, null);
        timestamp = in.readLong();
        // An entry count precedes the attributes, and they are read only when it is positive, so
        // zero leaves the map unset.
        int count = in.readInt();
        if (count > 0)
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), in, count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        // writeValue records the value's type along with it, which lets a null Integer be written,
        // unlike writeInt.
        dest.writeValue(number);
        dest.writeString(text);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(zipCode);
        dest.writeString(phoneNumber);
        dest.writeString(currencyIsoCode);
        dest.writeList(topLines);
        dest.writeList(bottomLines);
        dest.writeLong(timestamp);
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), dest);
    }

    /**
     * Besides the Parcelable methods, it provides createFromJson, which builds a shop through the
     * private JSON constructor.
     */
    public static final ModelItem.Creator<ShopItem> CREATOR = new ModelItem.Creator<ShopItem>() {
        public ShopItem createFromParcel(Parcel in) {
            return new ShopItem(in);
        }

        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }

        public ShopItem createFromJson(JSONObject json) throws ItemJsonException {
            return new ShopItem(json);
        }
    };

    /**
     * Adds or replaces one footer line after checking that the total length stays within
     * MAX_BOTTOM_LINES_LENGTH. The total is the new line's length plus every current line's
     * length; with current lines of 100 and 120 characters, a 40-character line gives 260, which
     * exceeds 250 and throws IllegalArgumentException without changing the list.
     */
    public void addBottomLine(int index, String bottomLine) {
        if (bottomLines == null) {
            bottomLines = new ArrayList<String>();
        }

        int maxBottomLines = StringUtils.toStringOrNull(bottomLine, false).length();

        for (String bl : bottomLines) {
            maxBottomLines += bl.length();
        }

        if (maxBottomLines > MAX_BOTTOM_LINES_LENGTH) {
            throw new IllegalArgumentException("could not add '" + bottomLine + "' to bottom lines - bottom lines length exceeded. Max length=" + MAX_BOTTOM_LINES_LENGTH + ". Was " + maxBottomLines);
        }

        // Replaces an existing position, otherwise appends at the end, so with 2 lines index 5
        // lands at position 2, not 5.
        if (bottomLines.size() > index) {
            bottomLines.set(index, bottomLine);
        } else {
            bottomLines.add(bottomLine);
        }
    }

    /**
     * Same rules as addBottomLine, applied to the header lines and MAX_TOP_LINES_LENGTH.
     */
    public void addTopLine(int index, String topLine) {
        if (topLines == null) {
            topLines = new ArrayList<String>();
        }

        int maxTopLines = StringUtils.toStringOrNull(topLine, false).length();

        for (String bl : topLines) {
            maxTopLines += bl.length();
        }
        if (maxTopLines > MAX_TOP_LINES_LENGTH) {
            throw new IllegalArgumentException("could not add '" + topLine + "' to top lines - top lines length exceeded. Max length=" + MAX_TOP_LINES_LENGTH + ". Was " + maxTopLines);
        }

        if (topLines.size() > index) {
            topLines.set(index, topLine);
        } else {
            topLines.add(topLine);
        }
    }

    public void clearBottomLines() {
        if (bottomLines == null) {
            bottomLines = new ArrayList<String>();
        } else {
            bottomLines.clear();
        }
    }

    /**
     * Creates the list on first access; the returned view is read-only, so changes go through the
     * add, remove and clear methods.
     */
    public List<String> getBottomLines() {
        if (bottomLines == null) {
            bottomLines = new ArrayList<String>();
        }
        return Collections.unmodifiableList(bottomLines);
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the live map, creating it when absent; the JSON and Parcel readers fill it in place
     * through this method.
     */
    public HashMap<String, String> getCommonAttributes() {
        if (commonAttributes == null)
            commonAttributes = new HashMap<>();
        return commonAttributes;
    }

    public String getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    public Integer getNumber() {
        return number;
    }

    public String getStreet() {
        return street;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<String> getTopLines() {
        if (topLines == null) {
            topLines = new ArrayList<String>();
        }
        return Collections.unmodifiableList(topLines);
    }

    public String getUid() {
        return uid;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Later lines shift down by one, so indices held for lines after this one change.
     */
    public void removeBottomLine(int index) {
        bottomLines.remove(index);
    }

    public void removeTopLine(int index) {
        topLines.remove(index);
    }

    /**
     * Null is accepted; only a non-null value longer than the limit is rejected with
     * IllegalArgumentException, leaving the old value in place. The street, text, zip code and
     * currency code setters follow the same rule.
     */
    public void setCity(String city) {
        if (city != null && city.length() > MAX_CITY_LENGTH) {
            throw new IllegalArgumentException("city is to long. Max length=" + MAX_CITY_LENGTH + ". Was " + city.length() + ". city='" + city + "'.");
        }
        this.city = city;
    }

    /**
     * Stores the given map as is, replacing any existing one; a null map is replaced by an empty
     * one on the next getCommonAttributes call.
     */
    public void setCommonAttributes(HashMap<String, String> commonAttributes) {
        this.commonAttributes = commonAttributes;
    }

    public void setCurrencyIsoCode(String currencyIsoCode) {
        if (currencyIsoCode != null && currencyIsoCode.length() > MAX_CURRENCY_ISO_CODE_LENGTH) {
            throw new IllegalArgumentException("currency Iso Code is to long. Max length=" + MAX_CURRENCY_ISO_CODE_LENGTH + ". Was " + currencyIsoCode.length() + ". currency Iso Code ='" + currencyIsoCode + "'.");
        }

        this.currencyIsoCode = currencyIsoCode;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setStreet(String street) {
        if (street != null && street.length() > MAX_STREET_LENGTH) {
            throw new IllegalArgumentException("street is to long. Max length=" + MAX_STREET_LENGTH + ". Was " + street.length() + ". street='" + street + "'.");
        }
        this.street = street;
    }

    public void setText(String text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            throw new IllegalArgumentException("text is to long. Max length=" + MAX_TEXT_LENGTH + ". Was " + text.length() + ". text='" + text + "'.");
        }
        this.text = text;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setZipCode(String zipCode) {
        if (zipCode != null && zipCode.length() > MAX_ZIP_CODE_LENGTH) {
            throw new IllegalArgumentException("zip code is to long. Max length=" + MAX_ZIP_CODE_LENGTH + ". Was " + zipCode.length() + ". zip code='" + zipCode + "'.");
        }
        this.zipCode = zipCode;
    }
}
