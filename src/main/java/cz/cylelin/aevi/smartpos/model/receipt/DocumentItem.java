/*
 * Receipt line item that ORMLite stores in the document_items table, that is passed between
 * Android components as a Parcel, and that is written out as JSON, though it is never built from
 * JSON. An item comes from the no-arg constructor with a fresh random uid, from a copy of another
 * item, or from an inventory article plus a quantity. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them. Both parcel directions share
 * DocumentHeader.PARCELED_HEADERS: writing caches the owning header by uid, so reading in the same
 * process reuses that instance instead of loading it from the database.
 */
package cz.cylelin.aevi.smartpos.model.receipt;

import android.os.Parcel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.CommonAttributePersistor;
import cz.cylelin.aevi.smartpos.model.DbColumnsBase;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem.Creator;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = DocumentItem.DbColumns.TABLE_NAME)
public class DocumentItem implements ModelItem {

    /**
     * Rebuilds items from parcels for the platform and the ModelItem interface; createFromJson
     * always ends in UnsupportedOperationException because the JSON constructor throws.
     */
    public final static Creator<DocumentItem> CREATOR = new Creator<DocumentItem>() {
        @Override
        public DocumentItem createFromParcel(final Parcel source) {
            return new DocumentItem(source);
        }

        @Override
        public DocumentItem createFromJson(final JSONObject json) {
            return new DocumentItem(json);
        }

        @Override
        public DocumentItem[] newArray(final int size) {
            return new DocumentItem[size];
        }
    };

    /**
     * Primary key; useGetSet makes ORMLite go through getUid/setUid, so a row loaded from the
     * table replaces the random uid the no-arg constructor assigned.
     */
    @DatabaseField(useGetSet = true, id = true, columnName = "uid")
    private String uid;

    @DatabaseField(columnName = DbColumns.NUMBER)
    private Integer number;

    @DatabaseField(columnName = DbColumns.ANR)
    private String anr;

    @DatabaseField(columnName = DbColumns.EAN)
    private String ean;

    @DatabaseField(columnName = DbColumns.TEXT)
    private String text;

    @DatabaseField(columnName = DbColumns.SIZE)
    private String size;

    @DatabaseField(columnName = DbColumns.COLOUR)
    private String colour;

    @DatabaseField(columnName = DbColumns.VAT_VALUE)
    private BigDecimal vatValue;

    @DatabaseField(columnName = DbColumns.QUANTITY)
    private BigDecimal quantity;

    @DatabaseField(columnName = DbColumns.TOTAL_DISCOUNT)
    private BigDecimal totalDiscount;

    @DatabaseField(columnName = DbColumns.PRICE_WITH_VAT)
    private BigDecimal priceWithVat;

    /**
     * Held as set through setTotalPriceWithVatRounded; unlike the unrounded total from
     * getTotalPriceWithVat, this class never computes it.
     */
    @DatabaseField(columnName = DbColumns.TOTAL_PRICE_WITH_VAT_AND_ROUNDING)
    private BigDecimal totalPriceWithVatRounded;

    @DatabaseField(columnName = DbColumns.TOTAL_VAT)
    private BigDecimal totalVat;

    @DatabaseField(columnName = DbColumns.CURRENCY)
    private String currency;

    /**
     * The unit for {@link #quantity}.
     */
    @DatabaseField(columnName = DbColumns.MEASUREMENT_UNIT_TEXT)
    private String measurementUnitText;

    /**
     * The scale of the associated unit for {@link #quantity}.
     */
    @DatabaseField(columnName = DbColumns.MEASUREMENT_UNIT_SCALE)
    private Integer measurementUnitScale;

    /**
     * foreignAutoRefresh makes ORMLite load the full header row whenever an item is read; a parcel
     * carries only the header uid.
     */
    @DatabaseField(columnName = DbColumns.DOCUMENT_HEADER, foreign = true, foreignAutoRefresh = true)
    private DocumentHeader documentHeader;

    /**
     * DataType.SERIALIZABLE stores the whole map as one serialized value, so the field type has to
     * be a Serializable class such as HashMap; it may be null until getCommonAttributes creates
     * it.
     */
    @DatabaseField(columnName = "common_attributes", dataType = DataType.SERIALIZABLE, useGetSet = true)
    private HashMap<String, String> commonAttributes;

    /**
     * ORMLite needs this no-arg constructor; the other public constructors call this() and so also
     * start with a new random UUID.
     */
    public DocumentItem() {
        setUid(UUID.randomUUID().toString());
    }

    /**
     * Always throws, so items can be written to JSON but never read back from it.
     */
    private DocumentItem(JSONObject json) {
        throw new UnsupportedOperationException(this.getClass() + " is not designed to be created from JSON source");

    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding, removing or reordering a
     * field on one side without the other shifts every later read. Integers and BigDecimals
     * written as null come back as null.
     */
    private DocumentItem(final Parcel in) {
        uid = in.readString();
        number = (Integer) in.readValue(Integer.class.getClassLoader());
        anr = in.readString();
        ean = in.readString();
        text = in.readString();
        size = in.readString();
        colour = in.readString();
        vatValue = (BigDecimal) in.readSerializable();
        quantity = (BigDecimal) in.readSerializable();
        totalDiscount = (BigDecimal) in.readSerializable();
        priceWithVat = (BigDecimal) in.readSerializable();
        totalPriceWithVatRounded = (BigDecimal) in.readSerializable();
        totalVat = (BigDecimal) in.readSerializable();
        currency = in.readString();
        measurementUnitText = in.readString();
        measurementUnitScale = (Integer) in.readValue(Integer.class.getClassLoader());
        // A null or empty uid leaves documentHeader null, which matches what writeToParcel writes
        // for an item without a header.
        final String documentHeaderUid = in.readString();
        if (!StringUtils.isEmpty(documentHeaderUid)) {

            // prefer the header instance cached while parceling, fall back to the database
            documentHeader = DocumentHeader.PARCELED_HEADERS.get(documentHeaderUid);

            // On a cache miss, for example when the parcel was written in another process where
            // the static map is empty, the header is loaded by its uid.
            if (documentHeader == null) {
                final DocumentHeaderProvider dhp = new DocumentHeaderProvider(SmartPosApp.getAppContext());
                documentHeader = dhp.getHeaderByCode(documentHeaderUid);
            }
        }

        // This count must line up with what CommonAttributePersistor.writeToParcel writes at the
        // end of the parcel; zero or less reads nothing further and leaves the map empty.
        final int commonAttributesCount = in.readInt();
        if (commonAttributesCount > 0) {
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), in, commonAttributesCount);
        }
    }

    /**
     * Copies every value field but gives the copy its own new uid from this() and leaves
     * documentHeader null. The attributes go into a new map, so later changes to one item's map do
     * not reach the other. Currency is copied through getCurrency, so a source with a null
     * currency yields a copy that holds "CZK".
     */
    public DocumentItem(final DocumentItem source) {
        this();

        setNumber(source.getNumber());
        setAnr(source.getAnr());
        setEan(source.getEan());
        setText(source.getText());
        setSize(source.getSize());
        setColour(source.getColour());
        setVatValue(source.getVatValue());
        setQuantity(source.getQuantity());
        setTotalDiscount(source.getTotalDiscount());
        setItemPriceWithVat(source.getItemPriceWithVat());
        setTotalPriceWithVatRounded(source.getTotalPriceWithVatRounded());
        setTotalVat(source.getTotalVat());
        setCurrency(source.getCurrency());
        setMeasurementUnitText(source.getMeasurementUnitText());
        setMeasurementUnitScale(source.getMeasurementUnitScale());
        this.commonAttributes = new HashMap<>(source.getCommonAttributes());
    }

    /**
     * Builds a line from an inventory article: the VAT value comes from the article's VAT item,
     * the unit scale from its measurement unit's decimal places, and the price and currency from
     * the article. Number, discount, rounded total, total VAT and header stay null, and the
     * rounded total and total VAT must be set before writeToJson, which calls toPlainString on
     * them.
     */
    public DocumentItem(final ArticleItem sourceArticle, final BigDecimal quantity) {
        this();

        // fixed fields
        setEan(sourceArticle.getEan());
        setAnr(sourceArticle.getAnr());
        setColour(sourceArticle.getColour());
        setSize(sourceArticle.getSize());
        setText(sourceArticle.getText());
        setVatValue(sourceArticle.getVatItem().getValue());
        setQuantity(quantity);
        setItemPriceWithVat(sourceArticle.getPrice());
        setCurrency(sourceArticle.getCurrency());

        setMeasurementUnitText(sourceArticle.getMeasurementUnit().getText());
        setMeasurementUnitScale(sourceArticle.getMeasurementUnit().getDecimalPlaces());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the item under fixed JSON keys. Amounts go in as toPlainString text, so a value such
     * as 1E+3 is sent as "1000" rather than in exponent form. vatValue, quantity, priceWithVat,
     * totalPriceWithVatRounded and totalVat must be non-null here. Colour and size are left out
     * when null or empty, and TotalDiscount when null; currency, measurement unit and header are
     * not written.
     */
    public void writeToJson(final JSONObject json) throws ItemJsonException {
        try {
            json.put("UID", uid);
            json.put("Number", number);
            json.put("ANR", anr);
            json.put("EAN", ean);
            json.put("Text", text);

            json.put("VATValue", vatValue.toPlainString());
            json.put("Quantity", quantity.toPlainString());
            // Derived rather than stored: a price of 25.50 times a quantity of 2 is sent as
            // "51.00".
            json.put("TotalPriceWithVAT", getTotalPriceWithVat().toPlainString());
            json.put("TotalPriceWithVATAndRounding", totalPriceWithVatRounded.toPlainString());
            json.put("TotalVAT", totalVat.toPlainString());

            if (!StringUtils.isEmpty(colour)) {
                json.put("Colour", colour);
            }

            if (!StringUtils.isEmpty(size)) {
                json.put("Size", size);
            }

            if (totalDiscount != null) {
                json.put("TotalDiscount", totalDiscount.toPlainString());
            }

        } catch (JSONException je) {
            throw new ItemJsonException("Could not write DocumentItem to JSON");
        }
    }

    /**
     * The write order here is the contract the parcel constructor reads back.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uid);
        dest.writeValue(number);
        dest.writeString(anr);
        dest.writeString(ean);
        dest.writeString(text);
        dest.writeString(size);
        dest.writeString(colour);
        dest.writeSerializable(vatValue);
        dest.writeSerializable(quantity);
        dest.writeSerializable(totalDiscount);
        dest.writeSerializable(priceWithVat);
        dest.writeSerializable(totalPriceWithVatRounded);
        dest.writeSerializable(totalVat);
        dest.writeString(currency);
        dest.writeString(measurementUnitText);
        dest.writeValue(measurementUnitScale);

        // Only the header uid travels in the parcel; the instance goes into the static
        // PARCELED_HEADERS map under that uid, so the reading side can pick up the same object.
        final String headerUid = documentHeader == null ? null : documentHeader.getUid();
        dest.writeString(headerUid);
        if (!StringUtils.isEmpty(headerUid)) {

            DocumentHeader.PARCELED_HEADERS.put(headerUid, documentHeader);
        }

        // getCommonAttributes creates an empty map when none exists, so the persistor always
        // receives a map.
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), dest);
    }

    // guid

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getAnr() {
        return anr;
    }

    public void setAnr(String anr) {
        this.anr = anr;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public BigDecimal getVatValue() {
        return vatValue;
    }

    public void setVatValue(BigDecimal vatValue) {
        this.vatValue = vatValue;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(BigDecimal totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public BigDecimal getItemPriceWithVat() {
        return priceWithVat;
    }

    public void setItemPriceWithVat(BigDecimal priceWithVat) {
        this.priceWithVat = priceWithVat;
    }

    /**
     * Computed on each call as unit price times quantity, with no rounding: 1.500 at 10.00 gives
     * 15.00000, whose scale of 5 is the sum of the two scales. Throws NullPointerException if
     * either value is null.
     */
    public BigDecimal getTotalPriceWithVat() {
        return priceWithVat.multiply(getQuantity());
    }

    public BigDecimal getTotalPriceWithVatRounded() {
        return totalPriceWithVatRounded;
    }

    public void setTotalPriceWithVatRounded(BigDecimal totalPriceWithVatRounded) {
        this.totalPriceWithVatRounded = totalPriceWithVatRounded;
    }

    public BigDecimal getTotalVat() {
        return totalVat;
    }

    public void setTotalVat(BigDecimal totalVat) {
        this.totalVat = totalVat;
    }

    /**
     * A null currency reads as "CZK", but the field itself stays null, so a parcel written from
     * this item still carries null.
     */
    public String getCurrency() {
        return currency == null ? "CZK" : currency;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public String getMeasurementUnitText() {
        return measurementUnitText;
    }

    public void setMeasurementUnitText(final String measurementUnitText) {
        this.measurementUnitText = measurementUnitText;
    }

    public Integer getMeasurementUnitScale() {
        return measurementUnitScale;
    }

    public void setMeasurementUnitScale(final Integer measurementUnitScale) {
        this.measurementUnitScale = measurementUnitScale;
    }

    public DocumentHeader getDocumentHeader() {
        return documentHeader;
    }

    public void setDocumentHeader(DocumentHeader documentHeader) {
        this.documentHeader = documentHeader;
    }

    /**
     * Creates and keeps an empty map on first access, so callers can add entries straight to the
     * returned map and they are stored with the item.
     */
    public HashMap<String, String> getCommonAttributes() {
        if (commonAttributes == null) {
            commonAttributes = new HashMap<>();
        }
        return commonAttributes;
    }

    public void setCommonAttributes(HashMap<String, String> commonAttributes) {
        this.commonAttributes = commonAttributes;
    }

    /**
     * Column names referenced by the field annotations; the uid and common_attributes columns are
     * named inline instead.
     */
    public static class DbColumns extends DbColumnsBase {
        public static final String TABLE_NAME = "document_items";

        public static final String NUMBER = "number";

        public static final String ANR = "anr";

        public static final String EAN = "ean";

        public static final String TEXT = "text";

        public static final String SIZE = "size";

        public static final String COLOUR = "colour";

        public static final String VAT_VALUE = "vat_index";

        public static final String QUANTITY = "quantity";

        public static final String TOTAL_DISCOUNT = "total_discount";

        public static final String PRICE_WITH_VAT = "price_with_vat";

        public static final String TOTAL_PRICE_WITH_VAT_AND_ROUNDING = "total_price_vat_rounded";

        public static final String TOTAL_VAT = "total_vat";

        public static final String DOCUMENT_HEADER = "document_header_id";

        public static final String CURRENCY = "currency";

        public static final String MEASUREMENT_UNIT_TEXT = "measurement_unit_text";

        public static final String MEASUREMENT_UNIT_SCALE = "measurement_unit_scale";
    }

}
