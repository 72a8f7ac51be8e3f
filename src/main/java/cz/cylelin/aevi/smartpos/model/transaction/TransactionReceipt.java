/*
 * Maps one receipt row with ORMLite, with foreign links to its logo and to its owning transaction.
 * It parcels all of these in one fixed field order, and its ordering puts receipts of the same
 * type together.
 */
package cz.cylelin.aevi.smartpos.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.model.receipt.ReceiptLogo;

/**
 * The text of one receipt of a transaction (merchant, customer, cash receipt or signature slip),
 * with the logo printed above it. Receipts sort by type code, then in the order they were stored.
 */
@DatabaseTable(tableName = "transaction_receipts")
public class TransactionReceipt implements Parcelable, Comparable<TransactionReceipt> {

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * LONG_STRING lets the full receipt text go beyond the width of the default string column.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String text;

    /**
     * A {@link cz.cylelin.smartpos.ReceiptTypeEnum} code.
     */
    @DatabaseField
    private int type;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ReceiptLogo logo;

    /**
     * This foreign key ties the row into Transaction's receipt collection; foreignAutoRefresh
     * loads the whole transaction on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Transaction transaction;

    public TransactionReceipt() {
    }

    private TransactionReceipt(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        text = in.readString();
        type = in.readInt();
        logo = in.readParcelable(ReceiptLogo.class.getClassLoader());
        // Reads in the same order writeToParcel writes: id, text, type, logo, transaction.
        transaction = in.readParcelable(Transaction.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeParcelable(logo, flags);
        // The transaction is parceled in full. This does not loop back here, because Transaction
        // leaves its receipts out of its own parcel.
        dest.writeParcelable(transaction, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionReceipt> CREATOR = new Creator<TransactionReceipt>() {
        @Override
        public TransactionReceipt createFromParcel(Parcel source) {
            return new TransactionReceipt(source);
        }

        @Override
        public TransactionReceipt[] newArray(int size) {
            return new TransactionReceipt[size];
        }
    };

    @Override
    public int compareTo(TransactionReceipt another) {
        if (type != another.type) {
            // Compares rather than subtracts, so extreme type codes cannot overflow and flip the
            // sign.
            return type < another.type ? -1 : 1;
        }
        // An unstored receipt with a null id sorts after stored ones of the same type; two
        // unstored receipts of one type compare as equal.
        int thisId = id == null ? Integer.MAX_VALUE : id;
        int anotherId = another.id == null ? Integer.MAX_VALUE : another.id;
        // Stored receipts of one type follow their generated ids, e.g. ids 5 and 9 sort 5 first.
        return thisId < anotherId ? -1 : (thisId == anotherId ? 0 : 1);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ReceiptLogo getLogo() {
        return logo;
    }

    public void setLogo(ReceiptLogo logo) {
        this.logo = logo;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
