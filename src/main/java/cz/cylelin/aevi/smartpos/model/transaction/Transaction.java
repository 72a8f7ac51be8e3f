/*
 * Maps one transaction row with ORMLite annotations and carries it between Android components as a
 * Parcelable. The private constructor and writeToParcel must keep the same fixed field order.
 * Receipts come from a foreign collection that ORMLite fills when it reads the row; a copy made
 * from a parcel has none, so getTransactionReceipts fetches them through the DAO by id the first
 * time it is called. The class also writes itself as a CSV row whose columns match
 * getCSVTitleString, reports unfinished states as UNKNOWN, and builds the signature image name
 * from the stored id.
 */
package cz.cylelin.aevi.smartpos.model.transaction;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.provider.DatabaseManager;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * One payment, refund or terminal operation, stored in the transactions table. Its receipts are
 * stored rows of their own; its document header holds the sold items.
 */
@DatabaseTable(tableName = "transactions")
public class Transaction implements Parcelable {

    /**
     * Tag for the error logged when receipts cannot be read.
     */
    private static final String logTag = LogUtils.getTag(Transaction.class);

    /**
     * Null until the row is stored, when ORMLite assigns the generated value.
     * generateSignatureFileName and readTransactionReceipts both need it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Parceled as epoch milliseconds, with -1 standing for null.
     */
    @DatabaseField
    private Date date;

    @DatabaseField
    private BigDecimal amount;

    @DatabaseField
    private CurrencyEnum currencyCode;

    @DatabaseField
    private PaymentMethodEnum paymentMethod;

    @DatabaseField
    private TransactionTypeEnum transactionType;

    @DatabaseField
    private TransactionStatesEnum state;

    /**
     * Id of an MCM payment.
     */
    @DatabaseField
    private Long paymentId;

    /**
     * Id of a card payment, given by the terminal.
     */
    @DatabaseField
    private String paymentIdCard;

    @DatabaseField
    private boolean reversal;

    @DatabaseField
    private String deviceId;

    @DatabaseField
    private String merchantId;

    @DatabaseField
    private String aquirerCode;

    @DatabaseField
    private String descriptions;

    @DatabaseField
    private String itemsDetail;

    @DatabaseField
    private String variableSymbol;

    @DatabaseField
    private String authCode;

    /**
     * Boxed so that a missing code stays null. It is written with writeValue for the same reason.
     */
    @DatabaseField
    private Integer responseCode;

    /**
     * File in the app's files directory holding the customer's signature.
     */
    @DatabaseField
    private String signatureFileName;

    /**
     * foreignAutoRefresh makes ORMLite load the whole header when the transaction is read, not
     * just its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private DocumentHeader documentHeader;

    /**
     * eager makes a transaction read from the database come with its receipts loaded. One built by
     * hand or read from a parcel has null here until getTransactionReceipts fills it.
     */
    @ForeignCollectionField(eager = true)
    private Collection<TransactionReceipt> transactionReceipts;

    public Transaction() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The receipts are not parceled; they
     * are read from the database again when asked for.
     */
    private Transaction(Parcel in) {
        // readValue brings back a null id as null, which readInt could not do.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        long time = in.readLong();
        // -1 is the null marker that writeToParcel writes for a missing date.
        date = time == -1 ? null : new Date(time);
        amount = (BigDecimal) in.readSerializable();
        currencyCode = (CurrencyEnum) in.readSerializable();
        paymentMethod = (PaymentMethodEnum) in.readSerializable();
        transactionType = (TransactionTypeEnum) in.readSerializable();
        state = (TransactionStatesEnum) in.readSerializable();
        paymentId = (Long) in.readValue(Long.class.getClassLoader());
        paymentIdCard = in.readString();
        reversal = in.readByte() != 0;
        deviceId = in.readString();
        merchantId = in.readString();
        aquirerCode = in.readString();
        descriptions = in.readString();
        itemsDetail = in.readString();
        variableSymbol = in.readString();
        authCode = in.readString();
        responseCode = (Integer) in.readValue(Integer.class.getClassLoader());
        signatureFileName = in.readString();
        // The header is the last value, as at the end of writeToParcel. A new field must go at the
        // same position in both methods.
        documentHeader = in.readParcelable(DocumentHeader.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields go through writeValue so that null survives; strings use writeString, which
        // also carries null.
        dest.writeValue(id);
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeSerializable(amount);
        dest.writeSerializable(currencyCode);
        dest.writeSerializable(paymentMethod);
        dest.writeSerializable(transactionType);
        dest.writeSerializable(state);
        dest.writeValue(paymentId);
        dest.writeString(paymentIdCard);
        dest.writeByte((byte) (reversal ? 1 : 0));
        dest.writeString(deviceId);
        dest.writeString(merchantId);
        dest.writeString(aquirerCode);
        dest.writeString(descriptions);
        dest.writeString(itemsDetail);
        dest.writeString(variableSymbol);
        dest.writeString(authCode);
        dest.writeValue(responseCode);
        dest.writeString(signatureFileName);
        dest.writeParcelable(documentHeader, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    /**
     * The order here is the column order of getCSVString. "terminal id" holds deviceId, and
     * "payment id" holds the reference chosen by payment method.
     */
    public static String[] getCSVTitleString() {
        return new String[] {"id", "date", "type", "payment method", "state", "amount", "currency", "payment id",
                "auth code", "variable symbol", "terminal id", "merchant id", "acquirer code", "descriptions", "items"};
    }

    /**
     * One CSV row with the columns of {@link #getCSVTitleString()}; the date is written in the
     * device's date and time format.
     */
    public String[] getCSVString(Context context) {
        // Stays empty for a transaction with no date, so the row keeps its column count.
        String dateText = "";
        if (date != null) {
            dateText = android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                    + android.text.format.DateFormat.getTimeFormat(context).format(date);
        }
        // MCM payments are referenced by their numeric paymentId, and every other method by the
        // terminal's paymentIdCard.
        String paymentReference = paymentMethod == PaymentMethodEnum.MCM
                ? StringUtils.toStringOrNull(paymentId, false) : StringUtils.toStringSafe(paymentIdCard, false);
        // Exports getFinalState rather than state, so a transaction still CREATED, ASSIGNED or
        // INPROCESS appears as UNKNOWN. The fifteen values follow getCSVTitleString one for one.
        return new String[] {
                StringUtils.toStringOrNull(id, false),
                dateText,
                StringUtils.toStringOrNull(transactionType, false),
                StringUtils.toStringOrNull(paymentMethod, false),
                StringUtils.toStringOrNull(getFinalState(), false),
                StringUtils.toStringOrNull(amount, false),
                StringUtils.toStringOrNull(currencyCode, false),
                paymentReference,
                StringUtils.toStringSafe(authCode, false),
                StringUtils.toStringSafe(variableSymbol, false),
                StringUtils.toStringSafe(deviceId, false),
                StringUtils.toStringSafe(merchantId, false),
                StringUtils.toStringSafe(aquirerCode, false),
                StringUtils.toStringSafe(descriptions, false),
                StringUtils.toStringSafe(itemsDetail, false)
        };
    }

    /**
     * Name of the file for this transaction's signature.
     *
     * @throws IllegalStateException when the transaction is not stored yet and so has no id
     */
    public String generateSignatureFileName() {
        // The name is built from the id, e.g. id 42 gives signature_42.png, so a transaction that
        // is not yet stored cannot be given one.
        if (id == null) {
            throw new IllegalStateException("Transaction is not stored, it has no id");
        }
        return "signature_" + id + ".png";
    }

    /**
     * A state is final when the transaction is no longer being processed (created, assigned or in
     * process).
     */
    public boolean hasFinalState() {
        // A null state also counts as not final, so getFinalState reports UNKNOWN for it.
        return state != null
                && state != TransactionStatesEnum.CREATED
                && state != TransactionStatesEnum.ASSIGNED
                && state != TransactionStatesEnum.INPROCESS;
    }

    /**
     * The state when it is final, UNKNOWN for a transaction whose processing never finished.
     */
    public TransactionStatesEnum getFinalState() {
        return hasFinalState() ? state : TransactionStatesEnum.UNKNOWN;
    }

    /**
     * Money goes back to the customer in a refund.
     */
    public boolean isReturnMoney() {
        // Only the REFUND type returns money; the reversal flag does not change this result.
        return transactionType == TransactionTypeEnum.REFUND;
    }

    public boolean isHasSignature() {
        // Checks only that a file name is recorded, not that the file exists.
        return signatureFileName != null;
    }

    /**
     * The stored receipts. A collection added to stores the receipt at once; the first call on a
     * transaction that was not read from the database reads its receipts by id.
     */
    public Collection<TransactionReceipt> getTransactionReceipts() {
        // The result is kept in the field, so the read happens once. The empty list returned on
        // failure is kept too, and later calls return that same list.
        if (transactionReceipts == null) {
            transactionReceipts = readTransactionReceipts();
        }
        return transactionReceipts;
    }

    private Collection<TransactionReceipt> readTransactionReceipts() {
        // Without an id there is no row to match receipts against, so an unstored transaction gets
        // a plain empty list that is not tied to the database.
        if (id != null) {
            try {
                // A new DatabaseManager supplies the helper for the application context, because a
                // transaction read from a parcel holds no DAO.
                Dao<Transaction, Integer> dao = new DatabaseManager().getDatabaseHelper(SmartPosApp.getAppContext()).getTransactionDao();
                // the stored receipts, in a collection whose receipts added later belong to this transaction
                dao.assignEmptyForeignCollection(this, "transactionReceipts");
                // assignEmptyForeignCollection stores the collection in this object's field, so
                // returning the field returns what the DAO just assigned.
                return transactionReceipts;
            } catch (SQLException e) {
                // A database error is logged and the empty list below is returned instead of
                // throwing.
                LogUtils.error(logTag, "Unable to read receipts of transaction " + id, e);
            }
        }
        return new ArrayList<>();
    }

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public CurrencyEnum getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(CurrencyEnum currencyCode) {
        this.currencyCode = currencyCode;
    }

    public PaymentMethodEnum getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethodEnum paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public TransactionTypeEnum getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionTypeEnum transactionType) {
        this.transactionType = transactionType;
    }

    public TransactionStatesEnum getState() {
        return state;
    }

    public void setState(TransactionStatesEnum state) {
        this.state = state;
    }

    public Long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentIdCard() {
        return paymentIdCard;
    }

    public void setPaymentIdCard(String paymentIdCard) {
        this.paymentIdCard = paymentIdCard;
    }

    public boolean isReversal() {
        return reversal;
    }

    public void setReversal(boolean reversal) {
        this.reversal = reversal;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAquirerCode() {
        return aquirerCode;
    }

    public void setAquirerCode(String aquirerCode) {
        this.aquirerCode = aquirerCode;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getItemsDetail() {
        return itemsDetail;
    }

    public void setItemsDetail(String itemsDetail) {
        this.itemsDetail = itemsDetail;
    }

    public String getVariableSymbol() {
        return variableSymbol;
    }

    public void setVariableSymbol(String variableSymbol) {
        this.variableSymbol = variableSymbol;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getSignatureFileName() {
        return signatureFileName;
    }

    public void setSignatureFileName(String signatureFileName) {
        this.signatureFileName = signatureFileName;
    }

    public DocumentHeader getDocumentHeader() {
        return documentHeader;
    }

    public void setDocumentHeader(DocumentHeader documentHeader) {
        this.documentHeader = documentHeader;
    }

    @Override
    public String toString() {
        // Shows only identifying and payment fields. The date uses the default locale's date-time
        // format.
        return "Transaction{" +
                "id=" + id +
                ", date=" + (date == null ? null : DateFormat.getDateTimeInstance().format(date)) +
                ", type=" + transactionType +
                ", method=" + paymentMethod +
                ", state=" + state +
                ", amount=" + amount +
                ", currency=" + currencyCode +
                ", paymentId=" + paymentId +
                ", paymentIdCard='" + paymentIdCard + '\'' +
                '}';
    }
}
