package cz.cylelin.aevi.smartpos.pos.cloud;

import android.os.Parcelable;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public interface ModelItem extends Parcelable {

    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every
     * implementation.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Lets model items be built from JSON as well as from a Parcel.
     */
    public static interface Creator<T> extends Parcelable.Creator<T> {
        T createFromJson(JSONObject json) throws ItemJsonException;
    }

    /**
     * Writes the item's fields into the given object, as the cloud expects them.
     */
    void writeToJson(JSONObject json) throws ItemJsonException;

}
