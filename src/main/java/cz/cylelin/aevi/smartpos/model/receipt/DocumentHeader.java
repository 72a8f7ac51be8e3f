/*
 * Receipt header model used in three ways: ORMLite persists its fields and eagerly loads its items
 * and payments, the parcel methods carry it with its items and payments between components, and
 * writeToJson exports it. Parceling is ordered and nested. writeToParcel writes the scalar fields,
 * then the attributes, then each item and payment as a nested parcelable. The parcel constructor
 * reads in the same order and puts itself in PARCELED_HEADERS before reading the children, so they
 * can link back to this instance by uid. A new header gets a random UUID as its primary key.
 */
package cz.cylelin.aevi.smartpos.model.receipt;

import android.os.Parcel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.helpers.CommonAttributePersistor;
import cz.cylelin.aevi.smartpos.model.DbColumnsBase;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header of a receipt document (the cash receipt of a transaction), stored in the
 * document_headers table with its items and payments, parceled between components and exported as
 * JSON. It is never built from JSON.
 */
@DatabaseTable(tableName = DocumentHeader.DbColumns.TABLE_NAME)
public class DocumentHeader implements ModelItem {

    /**
     * Headers written to a parcel by their items and payments, by uid, so that reading the items
     * and payments back gives them the same header instance.
     */
    public static final Map<String, DocumentHeader> PARCELED_HEADERS = new HashMap<>();

    public final static Creator<DocumentHeader> CREATOR = new Creator<DocumentHeader>() {
        @Override
        public DocumentHeader createFromParcel(final Parcel source) {
            return new DocumentHeader(source);
        }

        @Override
        public DocumentHeader[] newArray(final int size) {
            return new DocumentHeader[size];
        }

        @Override
        public DocumentHeader createFromJson(final JSONObject json) {
            throw new UnsupportedOperationException("DocumentHeader object is not designed to be created from JSON source");
        }
    };

    /**
     * Primary key. It is set once, from a random UUID or from the parcel, and there is no setter
     * to change it.
     */
    @DatabaseField(id = true, columnName = DbColumns.UID)
    private String uid;

    @DatabaseField(columnName = DbColumns.DOCUMENT_NUMBER)
    private BigInteger documentNumber;

    @DatabaseField(columnName = DbColumns.FIN_BALANCE_NUMBER)
    private BigInteger finBalanceNumber;

    /**
     * Number of the document a refund refers to.
     */
    @DatabaseField(columnName = DbColumns.ORIGINAL_DOCUMENT_NUMBER)
    private BigInteger originalDocumentNumber;

    @DatabaseField(columnName = DbColumns.DOCUMENT_TYPE)
    private DocumentType documentType;

    @DatabaseField(columnName = DbColumns.DOCUMENT_DATE)
    private Date documentDate;

    @DatabaseField(columnName = DbColumns.POS_NUMBER)
    private BigInteger posNumber;

    @DatabaseField(columnName = DbColumns.SELLER_NUMBER)
    private BigInteger sellerNumber;

    @DatabaseField(columnName = DbColumns.SHOP_NUMBER)
    private String shopNumber;

    @DatabaseField(columnName = DbColumns.TOTAL_PRICE_WITH_VAT)
    private BigDecimal totalPriceWithVat;

    @DatabaseField(columnName = DbColumns.TOTAL_VAT)
    private BigDecimal totalVat;

    /**
     * The VAT summary of the document, one "rate;net;vat;gross" line per rate.
     */
    @DatabaseField(columnName = DbColumns.VAT_TABLE)
    private String vatTable;

    /**
     * Eager foreign collections are filled when ORMLite reads the header, so a loaded header has
     * its items at once.
     */
    @ForeignCollectionField(eager = true)
    private Collection<DocumentItem> items;

    @ForeignCollectionField(eager = true)
    private Collection<DocumentPayment> payments;

    /**
     * Stored as one serialized HashMap column; useGetSet makes ORMLite go through
     * getCommonAttributes, which never returns null.
     */
    @DatabaseField(columnName = DbColumns.COMMON_ATTRIBUTES, dataType = DataType.SERIALIZABLE, useGetSet = true)
    private HashMap<String, String> commonAttributes;

    public DocumentHeader() {
        // A random UUID gives each new header its own primary key without a database round trip.
        uid = UUID.randomUUID().toString();
    }

    /**
     * Reads fields in the order writeToParcel writes them. The header is registered in
     * PARCELED_HEADERS before its items and payments are read, so they get this instance.
     */
    private DocumentHeader(final Parcel in) {
        uid = in.readString();
        // readSerializable returns null for a null that writeSerializable wrote, so the optional
        // numbers come back as null.
        documentNumber = (BigInteger) in.readSerializable();
        finBalanceNumber = (BigInteger) in.readSerializable();
        originalDocumentNumber = (BigInteger) in.readSerializable();
        final int type = in.readInt();
        // -1 marks null; any other value is an ordinal, so both ends need the same DocumentType
        // constant order.
        documentType = type == -1 ? null : DocumentType.values()[type];
        final long date = in.readLong();
        // -1 marks null; any other value is milliseconds since the epoch.
        documentDate = date == -1 ? null : new Date(date);
        posNumber = (BigInteger) in.readSerializable();
        sellerNumber = (BigInteger) in.readSerializable();
        shopNumber = in.readString();
        totalPriceWithVat = (BigDecimal) in.readSerializable();
        totalVat = (BigDecimal) in.readSerializable();
        vatTable = in.readString();
        final int commonAttributesCount = in.readInt();
        // A count of 0 leaves the field unset, and getCommonAttributes creates an empty map when
        // it is next called.
        if (commonAttributesCount > 0) {
            // The count read above must be what CommonAttributePersistor.writeToParcel put before
            // the entries, or the rest of the parcel is misread.
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), in, commonAttributesCount);
        }

        // Registered before the children are read, so an item or payment that looks up its header
        // by uid finds this instance.
        PARCELED_HEADERS.put(uid, this);
        items = readList(in, DocumentItem.class);
        payments = readList(in, DocumentPayment.class);
    }

    /**
     * Reverse of writeList. A count of -1 gives null, which keeps a missing collection apart from
     * an empty one. Otherwise that many entries are read with the class's loader and cast, so a
     * count of 2 followed by two items gives a list of size 2.
     */
    private static <T> List<T> readList(final Parcel in, final Class<T> clazz) {
        final int count = in.readInt();
        if (count == -1) {
            return null;
        }
        final List<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // clazz.cast throws ClassCastException if the parcel holds another type at this place.
            list.add(clazz.cast(in.readParcelable(clazz.getClassLoader())));
        }
        return list;
    }

    /**
     * Writes -1 for a null collection, otherwise the size and then each element through
     * writeParcelable, which records the class name that readList needs to find the creator.
     */
    private static void writeList(final Parcel dest, final Collection<? extends ModelItem> list, final int flags) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(list.size());
        for (ModelItem item : list) {
            dest.writeParcelable(item, flags);
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here is the contract with the parcel constructor; a field added in one must go
        // to the same place in the other.
        dest.writeString(uid);
        dest.writeSerializable(documentNumber);
        dest.writeSerializable(finBalanceNumber);
        dest.writeSerializable(originalDocumentNumber);
        dest.writeInt(documentType == null ? -1 : documentType.ordinal());
        dest.writeLong(documentDate == null ? -1 : documentDate.getTime());
        dest.writeSerializable(posNumber);
        dest.writeSerializable(sellerNumber);
        dest.writeString(shopNumber);
        dest.writeSerializable(totalPriceWithVat);
        dest.writeSerializable(totalVat);
        dest.writeString(vatTable);
        // Uses getCommonAttributes rather than the field, so a header with no attributes writes an
        // empty map instead of null.
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), dest);
        // Items and payments come last because the reader registers the header before it reads
        // them.
        writeList(dest, items, flags);
        writeList(dest, payments, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the header with its items and payments. The document type, numbers, date and totals
     * must be set, or this throws a NullPointerException.
     */
    @Override
    public void writeToJson(final JSONObject json) throws ItemJsonException {
        try {
            json.put("UID", uid);
            // The cloud receives documentType.value, not the enum name.
            json.put("DocumentType", documentType.value);
            // Numbers go out as decimal strings, so values beyond the long range keep every digit.
            json.put("DocumentNumber", documentNumber.toString());
            json.put("FinBalanceNumber", finBalanceNumber.toString());
            // Formatted with the shared ModelItem.DATE_FORMAT, so all model items write dates the
            // same way.
            json.put("DocumentDate", ModelItem.DATE_FORMAT.format(documentDate));
            json.put("ShopNumber", shopNumber);
            // Optional numbers are left out of the JSON when null instead of being written as
            // null.
            if (posNumber != null) {
                json.put("POSNumber", posNumber.toString());
            }
            if (sellerNumber != null) {
                json.put("SellerNumber", sellerNumber.toString());
            }
            if (originalDocumentNumber != null) {
                json.put("OriginalDocumentNumber", originalDocumentNumber.toString());
            }
            // toPlainString avoids exponent form, so 1E+2 is sent as 100.
            json.put("TotalPriceWithVAT", totalPriceWithVat.toPlainString());
            json.put("TotalVAT", totalVat.toPlainString());

            final JSONArray jsonItems = new JSONArray();
            // A null collection is sent as an empty array, so the Items and Payments keys are
            // always written.
            if (items != null) {
                for (DocumentItem item : items) {
                    final JSONObject jsonItem = new JSONObject();
                    // An ItemJsonException from an item passes through unchanged; only
                    // JSONException is wrapped below.
                    item.writeToJson(jsonItem);
                    jsonItems.put(jsonItem);
                }
            }
            json.put("Items", jsonItems);

            final JSONArray jsonPayments = new JSONArray();
            if (payments != null) {
                for (DocumentPayment payment : payments) {
                    final JSONObject jsonPayment = new JSONObject();
                    payment.writeToJson(jsonPayment);
                    jsonPayments.put(jsonPayment);
                }
            }
            json.put("Payments", jsonPayments);

            // Uses the field, not the getter, so a header without attributes passes null to the
            // persistor.
            CommonAttributePersistor.writeToJson(commonAttributes, json);
        } catch (JSONException e) {
            throw new ItemJsonException("Could not write DocumentHeader object to JSON", e);
        }
    }

    public String getUid() {
        return uid;
    }

    public BigInteger getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(BigInteger documentNumber) {
        this.documentNumber = documentNumber;
    }

    public BigInteger getFinBalanceNumber() {
        return finBalanceNumber;
    }

    public void setFinBalanceNumber(BigInteger finBalanceNumber) {
        this.finBalanceNumber = finBalanceNumber;
    }

    public BigInteger getOriginalDocumentNumber() {
        return originalDocumentNumber;
    }

    public void setOriginalDocumentNumber(BigInteger originalDocumentNumber) {
        this.originalDocumentNumber = originalDocumentNumber;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    /**
     * There is no getter; only the parcel and JSON writers read the date.
     */
    public void setDocumentDate(Date documentDate) {
        this.documentDate = documentDate;
    }

    public BigInteger getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(BigInteger posNumber) {
        this.posNumber = posNumber;
    }

    public BigInteger getSellerNumber() {
        return sellerNumber;
    }

    public void setSellerNumber(BigInteger sellerNumber) {
        this.sellerNumber = sellerNumber;
    }

    public String getShopNumber() {
        return shopNumber;
    }

    public void setShopNumber(String shopNumber) {
        this.shopNumber = shopNumber;
    }

    public BigDecimal getTotalPriceWithVat() {
        return totalPriceWithVat;
    }

    public void setTotalPriceWithVat(BigDecimal totalPriceWithVat) {
        this.totalPriceWithVat = totalPriceWithVat;
    }

    public BigDecimal getTotalVat() {
        return totalVat;
    }

    public void setTotalVat(BigDecimal totalVat) {
        this.totalVat = totalVat;
    }

    public String getVatTable() {
        return vatTable;
    }

    public void setVatTable(String vatTable) {
        this.vatTable = vatTable;
    }

    /**
     * Null for a header that was neither read from the database nor given stored collections.
     */
    public Collection<DocumentItem> getItems() {
        return items;
    }

    public Collection<DocumentPayment> getPayments() {
        return payments;
    }

    /**
     * Lazily created, so the result is never null. ORMLite also reads and writes the column
     * through these accessors.
     */
    public HashMap<String, String> getCommonAttributes() {
        if (commonAttributes == null) {
            commonAttributes = new HashMap<>();
        }
        return commonAttributes;
    }

    /**
     * Accepts null; the next getCommonAttributes call replaces it with an empty map.
     */
    public void setCommonAttributes(HashMap<String, String> commonAttributes) {
        this.commonAttributes = commonAttributes;
    }

    @Override
    public String toString() {
        // Lists only the identifying fields and the total, so logging a header does not walk its
        // items and payments.
        return "DocumentHeader{" +
                "uid='" + uid + '\'' +
                ", documentNumber=" + documentNumber +
                ", finBalanceNumber=" + finBalanceNumber +
                ", documentType=" + documentType +
                ", totalPriceWithVat=" + totalPriceWithVat +
                '}';
    }

    /**
     * Column names used by the annotations above; DbColumns.UID is not declared here, so it comes
     * from DbColumnsBase.
     */
    public static class DbColumns extends DbColumnsBase {
        public static final String TABLE_NAME = "document_headers";

        public static final String DOCUMENT_NUMBER = "document_number";

        public static final String FIN_BALANCE_NUMBER = "fin_balance_number";

        public static final String ORIGINAL_DOCUMENT_NUMBER = "original_document_number";

        public static final String DOCUMENT_TYPE = "document_type";

        public static final String DOCUMENT_DATE = "document_date";

        public static final String POS_NUMBER = "pos_number";

        public static final String SELLER_NUMBER = "seller_number";

        public static final String SHOP_NUMBER = "shop_number";

        public static final String TOTAL_PRICE_WITH_VAT = "total_price_with_vat";

        public static final String TOTAL_VAT = "total_vat";

        public static final String VAT_TABLE = "vat_table";
    }
}
