/*
 * Payment line of a receipt that ORMLite stores in the document_payments table, that is passed as
 * a Parcel and written out as JSON, but that is never built from JSON. It follows the same pattern
 * as the item class: the parcel constructor reads fields in the order writeToParcel writes them,
 * and the owning header travels as a uid, backed by DocumentHeader.PARCELED_HEADERS with a
 * database lookup as fallback. The description and currency code setters enforce length limits.
 */
package cz.cylelin.aevi.smartpos.model.receipt;

import android.os.Parcel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.CommonAttributePersistor;
import cz.cylelin.aevi.smartpos.model.DbColumnsBase;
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

@DatabaseTable(tableName = "document_payments")
public class DocumentPayment implements ModelItem {

    /**
     * These limits are checked only in setDescriptions and setCurrencyIsoCode. ORMLite sets these
     * fields directly because they lack useGetSet, and the parcel constructor also assigns them
     * directly, so neither path applies the limits.
     */
    private static final int MAX_PAYMENT_DESC_LENGTH = 250;
    private static final int MAX_CURRENCY_ISO_CODE_LENGTH = 10;

    public final static Creator<DocumentPayment> CREATOR = new Creator<DocumentPayment>() {
        @Override
        public DocumentPayment createFromParcel(final Parcel source) {
            return new DocumentPayment(source);
        }

        @Override
        public DocumentPayment createFromJson(final JSONObject json) {
            return new DocumentPayment(json);
        }

        @Override
        public DocumentPayment[] newArray(final int size) {
            return new DocumentPayment[size];
        }
    };

    @DatabaseField(useGetSet = true, id = true, columnName = "uid")
    private String uid;

    @DatabaseField(columnName = DbColumns.NUMBER)
    private Integer number;

    /**
     * ORMLite stores the enum by name by default, while the parcel uses its ordinal and JSON uses
     * its value code.
     */
    @DatabaseField(columnName = DbColumns.PAYMENT_TYPE)
    private DocumentPaymentType paymentType;

    @DatabaseField(columnName = DbColumns.PAYMENT_DESCRIPTIONS)
    private String descriptions;

    @DatabaseField(columnName = DbColumns.CURRENCY_ISO_CODE)
    private String currencyIsoCode;

    @DatabaseField(columnName = DbColumns.CURRENCY_RATE)
    private BigDecimal currencyRate;

    @DatabaseField(columnName = DbColumns.AMOUNT)
    private BigDecimal amount;

    @DatabaseField(columnName = DbColumns.LOCAL_CURRENCY_AMOUNT)
    private BigDecimal localCurrencyAmount;

    @DatabaseField(columnName = DbColumns.DOCUMENT_HEADER, foreign = true, foreignAutoRefresh = true)
    private DocumentHeader documentHeader;

    @DatabaseField(columnName = "common_attributes", dataType = DataType.SERIALIZABLE, useGetSet = true)
    private HashMap<String, String> commonAttributes;

    public DocumentPayment() {
        setUid(UUID.randomUUID().toString());
    }

    /**
     * Always throws, so CREATOR.createFromJson cannot produce a payment.
     */
    private DocumentPayment(final JSONObject json) {
        throw new UnsupportedOperationException("DocumentPayment object is not designed to be created form JSON source");
    }

    /**
     * The field order must match writeToParcel exactly.
     */
    private DocumentPayment(final Parcel in) {
        uid = in.readString();
        number = (Integer) in.readValue(Integer.class.getClassLoader());
        // -1 marks a null payment type, and any other number indexes values(). Reordering the enum
        // constants therefore changes which type an existing parcel decodes to, and an
        // out-of-range number throws ArrayIndexOutOfBoundsException. For example, CARD is written
        // as ordinal 2 and read back as values()[2].
        final int payType = in.readInt();
        paymentType = payType == -1 ? null : DocumentPaymentType.values()[payType];
        descriptions = in.readString();
        currencyIsoCode = in.readString();
        currencyRate = (BigDecimal) in.readSerializable();
        amount = (BigDecimal) in.readSerializable();
        localCurrencyAmount = (BigDecimal) in.readSerializable();

        // A null or empty uid leaves documentHeader null.
        final String documentHeaderUid = in.readString();
        if (!StringUtils.isEmpty(documentHeaderUid)) {
            // prefer the header instance cached while parceling, fall back to the database
            documentHeader = DocumentHeader.PARCELED_HEADERS.get(documentHeaderUid);
            if (documentHeader == null) {
                final DocumentHeaderProvider dhp = new DocumentHeaderProvider(SmartPosApp.getAppContext());
                documentHeader = dhp.getHeaderByCode(documentHeaderUid);
            }
        }

        // Count of common attributes; zero or less reads nothing more and leaves the map empty.
        final int commonAttributesCount = in.readInt();
        if (commonAttributesCount > 0) {
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), in, commonAttributesCount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * paymentType and amount must be non-null, because their value and toPlainString are read
     * unconditionally. PaymentType is sent as the enum's value code, not its ordinal. CurrencyRate
     * goes in as a BigDecimal number, while Amount and LocalCurrencyAmount go in as plain strings.
     * The description is left out when null or empty and the local amount when null; the
     * JSONException is kept as the cause of the thrown ItemJsonException.
     */
    public void writeToJson(final JSONObject json) throws ItemJsonException {
        try {
            json.put("UID", uid);
            json.put("Number", number);
            json.put("PaymentType", paymentType.value);
            json.put("CurrencyISOCode", currencyIsoCode);
            json.put("CurrencyRate", currencyRate);
            json.put("Amount", amount.toPlainString());
            if (!StringUtils.isEmpty(descriptions)) {
                json.put("PaymentDescription", descriptions);
            }
            if (localCurrencyAmount != null) {
                json.put("LocalCurrencyAmount", localCurrencyAmount.toPlainString());
            }

        } catch (JSONException e) {
            throw new ItemJsonException("Could not write DocumentPayment object to JSON", e);
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uid);
        dest.writeValue(number);
        // Must stay in step with the decoding in the parcel constructor: null becomes -1, and
        // anything else becomes its ordinal.
        dest.writeInt(paymentType == null ? -1 : paymentType.ordinal());
        dest.writeString(descriptions);
        dest.writeString(currencyIsoCode);
        dest.writeSerializable(currencyRate);
        dest.writeSerializable(amount);
        dest.writeSerializable(localCurrencyAmount);

        // Caches the header under its uid so that a reader in the same process reuses this
        // instance.
        final String headerUid = documentHeader == null ? null : documentHeader.getUid();
        dest.writeString(headerUid);
        if (!StringUtils.isEmpty(headerUid)) {

            DocumentHeader.PARCELED_HEADERS.put(headerUid, documentHeader);
        }

        // getCommonAttributes guarantees a non-null map for the persistor.
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), dest);
    }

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

    public DocumentPaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(DocumentPaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getDescriptions() {
        return descriptions;
    }

    /**
     * null is accepted. 250 characters pass, while 251 throw an IllegalArgumentException whose
     * message includes the full text.
     */
    public void setDescriptions(String descriptions) {
        if (descriptions != null && descriptions.length() > MAX_PAYMENT_DESC_LENGTH) {
            throw new IllegalArgumentException(
                    "descriptions are to long. Max length=" + MAX_PAYMENT_DESC_LENGTH + ". Was " + descriptions.length() + ". descriptions='" + descriptions + "'.");
        }
        this.descriptions = descriptions;
    }

    public String getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    /**
     * Same rule with a limit of 10: "CZK" passes, and an 11-character string throws.
     */
    public void setCurrencyIsoCode(String currencyIsoCode) {
        if (currencyIsoCode != null && currencyIsoCode.length() > MAX_CURRENCY_ISO_CODE_LENGTH) {
            throw new IllegalArgumentException("currencyIsoCode is to long. Max length=" + MAX_CURRENCY_ISO_CODE_LENGTH + ". Was " + currencyIsoCode.length()
                    + ". currencyIsoCode='" + currencyIsoCode + "'.");
        }

        this.currencyIsoCode = currencyIsoCode;
    }

    public BigDecimal getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(BigDecimal currencyRate) {
        this.currencyRate = currencyRate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getLocalCurrencyAmount() {
        return localCurrencyAmount;
    }

    public void setLocalCurrencyAmount(BigDecimal localCurrencyAmount) {
        this.localCurrencyAmount = localCurrencyAmount;
    }

    public DocumentHeader getDocumentHeader() {
        return documentHeader;
    }

    public void setDocumentHeader(DocumentHeader documentHeader) {
        this.documentHeader = documentHeader;
    }

    /**
     * Lazily creates an empty map that then belongs to this payment and is stored with it.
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

    public static class DbColumns extends DbColumnsBase {
        public static final String TABLE_NAME = "document_payments";

        public static final String NUMBER = "number";

        public static final String PAYMENT_TYPE = "payment_type";

        public static final String PAYMENT_DESCRIPTIONS = "payment_desc";

        public static final String CURRENCY_ISO_CODE = "currency_iso_code";

        public static final String CURRENCY_RATE = "currency_rate";

        public static final String AMOUNT = "amount";

        public static final String LOCAL_CURRENCY_AMOUNT = "local_curr_amount";

        public static final String DOCUMENT_HEADER = "document_header_id";

    }
}
