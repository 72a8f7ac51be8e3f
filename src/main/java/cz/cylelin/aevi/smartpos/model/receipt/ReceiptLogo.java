/*
 * Stores a receipt logo image as a database row and as a Parcelable, keeping it both as a decoded
 * Bitmap and as PNG bytes. ORMLite reads and writes the bitmap column through getBitmapByteArray
 * and setBitmapByteArray, so saving re-encodes the held Bitmap, while loading only sets the bytes,
 * which getBitmap decodes on first use. The parcel layout is id, byte length (-1 for none), the
 * bytes, then the timestamp, and the Parcel constructor must read them in that same order.
 */
package cz.cylelin.aevi.smartpos.model.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.model.DbColumnsBase;

import java.io.ByteArrayOutputStream;

/**
 * Model entity for the receipt logo. Each logo needs a unique ID
 */
@DatabaseTable(tableName = ReceiptLogo.DbColumns.TABLE_NAME)
public class ReceiptLogo implements Parcelable {

    @DatabaseField(columnName = DbColumns.TIMESTAMP)
    private Long timestamp;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;         // logo ID

    @DatabaseField(columnName = DbColumns.BITMAP, dataType = DataType.BYTE_ARRAY, useGetSet = true)
    private byte[] bitmapByteArray;
    /**
     * Decoded form, not a database column; it is filled by setBitmap or lazily by getBitmap.
     */
    private Bitmap bitmap;

    public static class DbColumns extends DbColumnsBase {
        public static final String TABLE_NAME = "receipt_logos";
        public static final String TIMESTAMP = "timestamp";
        public static final String BITMAP = "bitmap";
    }

    public ReceiptLogo() {
        // New logos are stamped with the creation time in epoch milliseconds; the Parcel
        // constructor and ORMLite loading overwrite it.
        timestamp = System.currentTimeMillis();
    }

    ReceiptLogo(Parcel source) {
        id = source.readInt();
        int byteArrayLength = source.readInt();
        // A length of -1 means the writer held no bytes, so the array stays null instead of
        // becoming an empty array.
        if (byteArrayLength >= 0) {
            bitmapByteArray = new byte[byteArrayLength];
            source.readByteArray(bitmapByteArray);
        }
        timestamp = source.readLong();
    }

    private byte[] bitmapToArray() {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getBitmap() {
        // Decodes once and caches the result; if decoding yields null, the next call tries again.
        if (bitmap == null && bitmapByteArray != null) {
            bitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);
        }
        return bitmap;
    }

    public byte[] getBitmapByteArray() {
        if (bitmap == null) {
            return null;
        }
        // Re-encodes on every call and overwrites the stored bytes; with no Bitmap held it returns
        // null even when bytes are stored.
        bitmapByteArray = bitmapToArray();
        return bitmapByteArray;
    }

    public int getId() {
        return id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Keeps the bytes in step with the Bitmap; passing null clears both.
        setBitmapByteArray(bitmapToArray());
    }

    public void setBitmapByteArray(byte[] bitmap) {
        this.bitmapByteArray = bitmap;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        int byteArrayLength = (bitmapByteArray == null) ? -1 : bitmapByteArray.length;
        dest.writeInt(byteArrayLength);
        if (byteArrayLength >= 0) {
            dest.writeByteArray(bitmapByteArray);
        }

        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator<ReceiptLogo> CREATOR = new Parcelable.Creator<ReceiptLogo>() {
        @Override
        public ReceiptLogo createFromParcel(Parcel source) {
            return new ReceiptLogo(source);
        }

        @Override
        public ReceiptLogo[] newArray(int size) {
            return new ReceiptLogo[size];
        }
    };
}
